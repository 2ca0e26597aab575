/*
 * Shows a full-screen splash image, then opens MainActivity in the same package. A background
 * thread sleeps in 100 ms steps until 2000 ms have passed or _active becomes false. Its finally
 * block then starts MainActivity, unless the splash is already finishing.
 */
package pl.wm.coreguide.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.quist.app.errorreporter.ExceptionReporter;

import pl.wm.coreguide.R;

public class SplashActivity extends ActionBarActivity
{
	/**
	 * While this is true, each 100 ms sleep counts toward _splashTime. When it is false, the loop
	 * ends at its next check.
	 */
	protected boolean _active = true;
	/** Czas jak długo ma pokazywać się splash. */
	protected int _splashTime = 2000;
	/** Metoda inicjalizująca ekran startowy. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ExceptionReporter.register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		ImageView splash = (ImageView) findViewById(R.id.splash);
		ImageLoader.getInstance().displayImage("drawable://" + getResources().getIdentifier("splash", "drawable", getPackageName()),splash);
		
		Thread splashTread = new Thread()
		{
			@Override
			public void run()
			{
				// An exception such as an interrupt ends the wait early. The finally block still
				// decides whether to open MainActivity.
				try
				{
					int waited = 0;
					while (_active && (waited < _splashTime))
					{
						sleep(100);
						if (_active)
						{
							waited += 100;
						}
					}
				}
				catch (Exception e)
				{}
				finally
				{
					// MainActivity is started unless the user has left the splash with Back.
					// finish removes the splash from the back stack.
					if (!isFinishing()) {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
						startActivity(intent);
						finish();
					}
				}
			}
		};
		splashTread.start();
	}
}
