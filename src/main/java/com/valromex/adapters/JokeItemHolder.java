package com.valromex.adapters;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Estructura de datos para los items de text de la lista principal.
 */
class JokeItemHolder{
	//Layouts.
	RelativeLayout container; // Contenedor del item.
	//Views.
	ImageView shareIcon;
	ImageView favouriteIcon;
	ImageView imageC;
	TextView titleText;
	TextView jokeText;
	TextView countText;
	TextView ratingText;
}//Fin de JokeItemHolder.
