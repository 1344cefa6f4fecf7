package com.valromex.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valromex.R;

/**
 * Actividad secundaria que carga los datos de la
 * vista web en la webview y administra eventos de teclado
 * y de menú para la interfaz de usuario de estos datos.
 */
public class WebViewActivity extends SherlockActivity{

	//Views.
	public WebView webView;
	private Typeface typeface;
	private RelativeLayout adContainer;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slideleft, 0);
		setContentView(R.layout.activity_webview);
		adContainer = (RelativeLayout) findViewById(R.id.webadlay);
		//Datos de la action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FDAB04")));
		actionBar.setCustomView(R.layout.action_bar_webview);
		TextView titlebar = (TextView) actionBar.getCustomView().findViewById(R.id.textAB);
		typeface = Typeface.createFromAsset(getAssets(), "Impact.ttf");
		titlebar.setTypeface(typeface);
		//Variables con los datos del intent.
		Intent intent = getIntent();
		String body = intent.getStringExtra("url");
		Boolean saved = intent.getBooleanExtra("saved", false);
		String url = intent.getStringExtra("paramUrl");
		Boolean noInternet = intent.getBooleanExtra("noInet", false);
		//Carga la vista web en la aplicación.
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		if(noInternet){
			String imageUrl = "file:///android_asset/ic_launcher-web.png";
			String errorMsg = "<html><head><style>img{overflow: scroll; max-width: 100%;}" +
					"@font-face {font-family : 'Impact';" + "src:url('file:///android_asset/Impact.ttf');}" +
					"</style></head><body style='font-family:Impact;" +
					"color:#CCCCCC;'><h1>No dispones de conexión a internet</h1>" +
					"<img src='" + imageUrl + "'/></body></html>";
			webView.loadDataWithBaseURL(null, errorMsg, "text/html", "utf-8", null);
		}
		else{
			//Usar renderizado por software (en api 11 y posteriores).
			if(Build.VERSION.SDK_INT >= 11){
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			webView.invalidate();
			if(!saved){
				webView.loadUrl(body + url); //Carga la url.
			}
			else{
				webView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null); //Carga el texto guardado.
			}
			if(!saved){
				//Antes de la api 17 la página alcanzaría el objeto por reflexión.
				if(Build.VERSION.SDK_INT >= 17){
					webView.addJavascriptInterface(new Object(){}, "Android");
				}
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url){
						//Ocultar el logo de la página.
						webView.loadUrl("javascript:(function(){document.getElementById('logochistes').style.display='none';})()");
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url){
						view.loadUrl(url);
						return true;
					}});
			}
		}
	}

	/**
	 * Método onKeyDown(...), administra los eventos de teclado.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.slideright);
		}
		return super.onKeyDown(keyCode, event);
	}//Fin de onKeyDown(...).

	/**
	 * Metodo onMenuItemSelected(...), administra los eventos del menú.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		switch(item.getItemId()){
		case android.R.id.home:
		{
			finish();
			overridePendingTransition(0, R.anim.slideright);
			break;
		}
		}
		return true;
	}//Fin de onMenuItemSelected(...).
}//WebViewActivity.
