/*
 * Shows an info screen whose two buttons each launch an external view intent and then close the
 * activity. The first button opens a market details page and logs both the attempt and any launch
 * failure. The second opens a web page and ignores launch failures. In both handlers, finish runs
 * after the start attempt, so the screen closes whether or not any app could handle the intent.
 */
package evvabex.apmemolite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import evvabex.apmemo.apMemoApp;

/**
 * Info screen with buttons opening the market page for evvabex.apmemo and the website.
 */
public class apMemoInfo extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		apMemoApp.LOG("apMemoInfo.onCreate");
        setContentView(R.layout.info_view);

        Button btnGet = (Button)findViewById(R.id.get_apmemo);
        btnGet.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
               	apMemoApp.LOG("Open the market URL");
            	Intent intent = new Intent(Intent.ACTION_VIEW,
            			Uri.parse("market://details?id=evvabex.apmemo"));
            	// startActivity throws ActivityNotFoundException when no installed app handles the
            	// market scheme, so catching it keeps the click from crashing the activity.
            	try { 
            		startActivity(intent);
    			} catch (Exception e) {
    				apMemoApp.LOG("apMemoInfo.onCreate error: " + e.toString());
    				e.printStackTrace();
    			}

            	apMemoApp.LOG("Finish");
               	finish();
            }
        });

        Button btnWebsite = (Button)findViewById(R.id.visit_website);
        btnWebsite.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent().setAction(Intent.ACTION_VIEW)
        			.setData(Uri.parse("http://www.vendor-site.example/android"));
            	try {
            		startActivity(intent);
    			} catch (Exception e) {
    			}
            	finish();
            }
        });
	}
}
