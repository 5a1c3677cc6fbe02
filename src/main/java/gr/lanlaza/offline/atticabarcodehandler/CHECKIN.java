/*
 * Process-wide Application that keeps one MainClass, built lazily from the application context on
 * the first getMain call, and installs MultiDex while the base context is attached.
 */
package gr.lanlaza.offline.atticabarcodehandler;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class CHECKIN extends Application{
    private MainClass main;

    /**
     * setMain can replace the instance at any time, and later getMain calls return that
     * replacement.
     */
    public MainClass getMain(){
        if(main ==null){
            main = new MainClass(getApplicationContext());
        }
        return main;
    }

    public void setMain(MainClass main){
        this.main = main;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This comes after super so that a base context exists.
        MultiDex.install(this);
    }
}
