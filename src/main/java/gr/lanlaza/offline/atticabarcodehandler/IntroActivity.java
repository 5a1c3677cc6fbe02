/*
 * Splash screen that moves on after a 3-second delay, or sends the app to the home screen when
 * started with the EXIT extra. homePressed links onCreate to onResume. For a normal start onCreate
 * sets 0 and schedules VesselORDirectModeActivity itself; for an exit it sets 1. onResume acts
 * only when the value is -1, that is on a later resume after an exit. It then picks MainActivity
 * when getNodeWsURL is non-empty and VesselORDirectModeActivity otherwise. Back presses are
 * ignored.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

public class IntroActivity extends Activity {

    MainClass main;
    /**
     * -1 means onResume must route onward, 0 means onCreate already scheduled routing, and 1 means
     * an exit was just requested.
     */
    int homePressed=-1;

    @Override
    public void onBackPressed() {
        Log.i("IntroActivity:--","IntroActivity Back Button Pressed");
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        main = ((CHECKIN) this.getApplication()).getMain();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro);

        if(getIntent().getBooleanExtra("EXIT", false)){
            Log.i("IntroActivity:--","App EXIT");
            // The first onResume after this sees 1 and resets it to -1, so only a later resume
            // routes onward.
            homePressed = 1;
            Intent newintent = new Intent();
            newintent.setAction(Intent.ACTION_MAIN);
            newintent.addCategory(Intent.CATEGORY_HOME);
            startActivity(newintent);
        }else{
            Log.i("IntroActivity:--","App Start");
            homePressed = 0;
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    Intent mainIntent = new Intent(IntroActivity.this,VesselORDirectModeActivity.class);
                    IntroActivity.this.startActivity(mainIntent);
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    IntroActivity.this.finish();
                }
            }, 3000);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        if(homePressed == -1){
            if(main.getNodeWsURL().equalsIgnoreCase("")){
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(IntroActivity.this,VesselORDirectModeActivity.class);
                        IntroActivity.this.startActivity(mainIntent);
                        IntroActivity.this.finish();
                    }
                }, 3000);
            }else{
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(IntroActivity.this,MainActivity.class);
                        IntroActivity.this.startActivity(mainIntent);
                        IntroActivity.this.finish();
                    }
                }, 3000);
            }
        }
        if(homePressed == 1){
            homePressed = -1;
        }
    }
}
