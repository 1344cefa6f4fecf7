package com.valromex.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valromex.R;
import com.valromex.adapters.MainPagerAdapter;
import com.valromex.notification.MessageReceivingService;
import com.valromex.tasks.ImagesFeedTask;
import com.valromex.tasks.JokesFeedTask;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.CustomPageIndicator;

/**
 * Actividad principal que muestra los fragmentos de imágenes y chistes, 
 * administra acciones en las listas de imágenes y chistes y carga el banner.
 */
public class MainActivity extends SherlockFragmentActivity{

	//Variables nativas.
	public static Boolean inBackground = true;
	public static Boolean notifLoading = false;
	public static Boolean trackingStarted = false; 
	private SharedPreferences prefs;
	private String missedKey = MessageReceivingService.MISSED_KEY;
	private RelativeLayout adContainer;
	private AdView adView;
	private InterstitialAd interstitialAd;
	private Handler handler = new Handler();
	private Runnable adRunnable = new Runnable(){
		@Override
		public void run(){
			showInterstitial();
		}
	};
	private Boolean created; //Indica si el evento onCreate() fue ejecutado antes de onResume().
	private Context context;
	private int adDelayMs = 30000; //Milisegundos antes de mostrar el anuncio.
	Boolean backPressed = false;
	Boolean adClosed = false;
	private ActionBar actionBar;
	private Typeface typeface;
	public ProgressDialog progressDialog;
	public Menu menu;
	public boolean jokesLoading = false;
	public boolean imagesLoading = false;
	public CustomPageIndicator pageIndicator;
	MainPagerAdapter adapter;
	private ViewPager pager;
	private Boolean backHandled = true; //Indica si el evento back fue manejado.
	private Boolean menuHandled = true; //Indica si el evento home fue manejado.
	private Integer lastNotifTime = 0;
	public Boolean newContent = false;
	public Boolean reloadFragments = false; //Indica si hay que recargar los fragmentos.

	/**
	 * Método onCreate(...)
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		//Crea el layout.
		context = this;
		created = true;
		notifLoading = false;
		reloadFragments = true;
		setContentView(R.layout.activity_main);
		if(Build.VERSION.SDK_INT >= 9){
			//Carga el banner.
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}        
		adContainer = (RelativeLayout) findViewById(R.id.mainadlay);
		//Datos de la action bar.
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FDAB04")));
		actionBar.setCustomView(R.layout.action_bar_webview);
		TextView titlebar = (TextView) actionBar.getCustomView().findViewById(R.id.textAB);
		typeface = Typeface.createFromAsset(getAssets(), "Impact.ttf");
		titlebar.setTypeface(typeface);
		//Adaptador.
		adapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		//Pager.
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(2);
		//Indicador de páginas; al pulsar una pestaña se vuelve al inicio de su lista.
		pageIndicator = (CustomPageIndicator)findViewById(R.id.indicator);
		pageIndicator.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				int index = ((CustomPageIndicator.CustomTabView) view).getIndex();
				switch(index){
				case 0:
					adapter.getImagesFragment().listView.setSelection(0);
					break;
				case 1:
					adapter.getJokesFragment().listView.setSelection(0);
					break;
				case 2:
					adapter.getFavouritesFragment().listView.setSelection(0);
					break;
				}
			}
		});
		pageIndicator.setViewPager(pager);
		pager.setCurrentItem(1);
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			int currentPage = 1; //Indica la página ACTUAL.
			@Override
			public void onPageScrollStateChanged(int state) {
				if(state == ViewPager.SCROLL_STATE_IDLE){
					//No se está scrolleando.
					switch(currentPage){
					case 0:{//Fragmento de imágenes.
						if(menu != null){
							if(!imagesLoading){
								menu.getItem(0).setVisible(true);
							}
						}
						break;
					}
					case 1:{//Fragmento de chistes.
						if(menu != null){
							if(!jokesLoading){
								menu.getItem(0).setVisible(true);
							}
						}
						break;
					}
					case 2:{//Fragmento de favoritos.
						if(menu != null){
							menu.getItem(0).setVisible(false);
						}
						break;
					}
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				currentPage = position;
			}
			@Override
			public void onPageSelected(int position) {}
		});
	}//Fin de onCreate(...).

	/**
	 * Método showInterstitial(), muestra una publicidad a pantalla completa.
	 */
	public void showInterstitial(){
		if(Build.VERSION.SDK_INT >= 9){
			if(interstitialAd.isLoaded()){
				interstitialAd.setAdListener(new AdListener(){
					@Override
					public void onAdClosed() {
						adClosed = true;
					}
				});
				interstitialAd.show();
			}
		}
	}//Fin de showInterstitial(). 

	/**
	 * Método onAttachedToWindow(), cambia el tipo de ventana en versiones anteriores a la API 11.
	 **/
	@Override
	public void onAttachedToWindow(){
		if(Build.VERSION.SDK_INT < 11){
			getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
		super.onAttachedToWindow();
	}//Fin de onAttachedToWindow().

	/**
	 * Método onConfigurationChanged(...), es llamado cuando ocurre un cambio de
	 * orientación de pantalla u otro evento que cambie la configuración de la interfaz.
	 **/
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}//Fin de onConfigurationChanged(...).

	/**
	 * Método onCreateOptionsmenu(...), crea el menú de opciones.
	 **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu){ 
		this.menu = menu;
		//Al crearse el menú, el elemento "recargar" permanece oculto mientras se carga un feed.
		getSupportMenuInflater().inflate(R.menu.menumain, menu);
		if(jokesLoading || imagesLoading){
			menu.getItem(0).setVisible(false);
		}
		else{
			menu.getItem(0).setVisible(true);
		}
		return true;
	}//Fin de onCreateOptionsMenu(...).

	/**
	 * Método onDestroy(), es invocado cuando la actividad va a ser destruida, 
	 * en este método se cierra el diálogo de progreso.
	 */
	@Override
	protected void onDestroy(){
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}//Fin de onDestroy().

	/**
	 * Método onKeyDown(...), determina el comportamiento del evento al presionar los botones.
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//Mostrar un mensaje de alerta en caso de presionar una sola vez.
			if(!backPressed){//Primera vez.
				if(backHandled || Build.VERSION.SDK_INT < 9){
					backPressed = true;
					Toast.makeText(this, getString(R.string.back_button_pressed), Toast.LENGTH_SHORT).show();
				}
				else{
					backHandled = true;
				}
				new CountDownTimer(2000,2000){
					public void onFinish(){
						backPressed = false;
					}
					public void onTick(long ms){}
				}.start();
				return false;
			}
			else{
				super.onKeyDown(keyCode, event);
			}
		}//Fin del back.
		if(keyCode == KeyEvent.KEYCODE_HOME){
			if(menuHandled || Build.VERSION.SDK_INT < 9){
				finish();
			}
			else{
				menuHandled = true;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}//Fin de onKeyDown(...).

	//Método onNewIntent(...), guarda el nuevo Intent recibido por la actividad.
	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		this.setIntent(intent);                
	}//Fin de onNewIntent(...).

	/**
	 * Método onOpcionItemSelected(...), determina el comportamiento del evento cuando se presiona una
	 * opción del menú.
	 **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){	
		case R.id.recargar:{
			if(item.isVisible()){
				int index = pager.getCurrentItem();
				switch(index){
				case 0:
					new ImagesFeedTask(this, adapter.getImagesFragment()).execute(); 
					break;
				case 1:
					new JokesFeedTask(this, adapter.getJokesFragment()).execute();
					break;
				}
			}
			break;
		}
		}
		return true;
	}//Fin del método onOptionsItemSelected(...)

	/**
	 * Método onPause(), es invocado antes de pasar al siguiente estado de la actividad,
	 * en este caso cuando otra actividad es invocada y la presente se salva en disco.
	 */
	@Override
	public void onPause(){
		super.onPause();
		handler.removeCallbacks(adRunnable);
	}//Fin de onPause().

	/**
	 * Método onRestart(), es llamado antes de que la actividad sea redibujada,
	 * sirve para reestablecer cualquier estado diferente al de onStart().
	 */
	@Override
	public void onRestart(){
		super.onRestart();   
	}//Fin de onRestart().

	/**
	 * Método onResume(), es llamado antes de que la actividad se encuentre en primer 
	 * plano y entre en ejecución.
	 */
	@Override
	public void onResume(){
		super.onResume();
		//Obtener los datos de la notificación.
		Intent intent = this.getIntent();
		Integer isNotif = intent.getIntExtra("com.valromex.isNotif", 0);
		Integer typeNotif = intent.getIntExtra("com.valromex.typeNotif", -1);
		if(isNotif == 1){
			//App iniciada a partir de una notificación.
			//Procesar solo notificaciones más recientes que la última atendida.
			if(lastNotifTime < intent.getIntExtra("com.valromex.timeNotif", 0)){
				notifLoading = true;
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.pd_get_jokes_new));
				progressDialog.setCancelable(false);
				progressDialog.show();
				//Asegurarse de que el tipo de notificación sea correcto.
				if(typeNotif < 0){
					typeNotif = 0;
				}
				//Ver el contenido actualizado.
				switch(typeNotif){	
				case 0:{
					//Recargar la lista de chistes.
					new JokesFeedTask(this, adapter.getJokesFragment()).execute();
					pager.setCurrentItem(1);
					break;
				}
				case 1:{
					//Recargar la lista de imágenes.
					new ImagesFeedTask(this, adapter.getImagesFragment()).execute();
					pager.setCurrentItem(0);
					break;
				}
				}
				//Recordar el tiempo actual de la notificación.
				lastNotifTime = intent.getIntExtra("com.valromex.timeNotif", 0);
			}
		}
		else if(isNotif == 2){
			//Asegurarse de que el tipo de notificación sea correcto.
			if(typeNotif < 0){
				typeNotif = 0;
			}
			//Si la actividad ya existía, recargar todo el contenido.
			if(!created){
				//Actividad llamada desde segundo plano.
				notifLoading = true;
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.pd_get_jokes_new));
				progressDialog.setCancelable(false);
				progressDialog.show();
				new ImagesFeedTask(this, adapter.getImagesFragment()).execute(); 
				new JokesFeedTask(this, adapter.getJokesFragment()).execute();
			}
			//Ir al contenido correspondiente.
			switch(typeNotif){
			case 0:
				pager.setCurrentItem(1);
				break;
			case 1:
				pager.setCurrentItem(0);
				break;
			}
			//Notificación atendida.
			intent.removeExtra("com.valromex.isNotif");
		}
		this.startService(new Intent(this, MessageReceivingService.class));
		inBackground = false;
		//Si hay algún mensaje nuevo mostrarlo.
		prefs = MessageReceivingService.prefs;
		int missed = (prefs != null) ? prefs.getInt(missedKey,0) : 0;
		String message = buildMessageText(missed);
		if(!message.trim().equals("")){
			Log.i("displaying message", message);
		}
		created = false;
		if(Build.VERSION.SDK_INT >= 9){
			//Recargar el interestitial.
			if(!adClosed){
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
				//Mostrar la publicidad transcurridos 30 segundos.
				adDelayMs = 30000;
				handler.postDelayed(adRunnable, adDelayMs);
			}
			adClosed = false;
		}
		reloadFragments = false;
	}//Fin de onResume().

	/**
	 * Método onStart(), es invocado justo antes de hacer visible la actividad
	 * en pantalla.
	 */
	@Override
	public void onStart(){
		super.onStart();
		prefs = getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE);
		if(prefs.getInt("statsAd", 0) > 0){
			EasyTracker.getInstance(this).activityStart(this);
			trackingStarted = true;
		}
	}//Fin de onStart().

	/**
	 * Método onStop(), es llamado cuando la actividad ya no está visible
	 * para el usuario, la app ha entrado en segundo plano.
	 */
	@Override
	public void onStop(){
		super.onStop();
		inBackground = true;
		if(trackingStarted){
			EasyTracker.getInstance(this).activityStop(this);
		}
	}//Fin de onStop().

	/**
	 * Método buildMessageText(...), construye el texto cargado a partir del conjunto de "Strings".
	 */
	private String buildMessageText(int missed){
		String message = "", key, line;
		int numLines;
		String lines_key = getString(R.string.lines_of_message_count);
		if(missed > 0){
			Log.i("onResume", "missed " + missed + " message" + (missed > 1 ? "s": ""));
			//Cargar el mensaje nuevo.
			numLines = prefs.getInt(lines_key, 0);
			for (int lineNum = 0; lineNum < numLines; lineNum++) {
				key = "MessageLine" + lineNum;
				line = prefs.getString(key, "");
				message += line + "\n";
			}
			//Eliminar las notificaciones persistentes.
			NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notifyManager.cancel(R.string.notification_number);
			//Actualizar las preferencias. Notificaciones dismissed.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(missedKey, 0);
			editor.putInt(lines_key, 0);
			editor.commit();
		}
		else{
			//Se imprimen los extras del intent.
			Log.i("onResume", "no missed messages");
			Intent intent = getIntent();
			if(intent != null){
				Bundle extras = intent.getExtras();
				if(extras != null){
					for(String extra : extras.keySet()){
						message += extra + "=" + extras.getString(extra) + "\n"; 
					}
				}
			}
		}
		return message + "\n";
	}//Fin del método buildMessageText(...).
}//Fin de MainActivity.
