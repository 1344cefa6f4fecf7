package com.valromex.adapters;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valromex.utils.ResizableImageView;

/**
 * * Estructura de datos para los items de imagen de las listas principales.
 */
class ImageItemHolder{

	//Layouts.
	RelativeLayout container; // Contenedor del item.
	//Views.
	ResizableImageView photo;
	ImageView shareIcon;
	ImageView favouriteIcon;
	TextView titleText;
	TextView countText;
	TextView ratingText;
	TextView dateText;
}//Fin de ImageItemHolder.
