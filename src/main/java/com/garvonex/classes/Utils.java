/*
 * Static helpers for an Android app. They check the installing store and signing certificate of a
 * package, and load images and sounds from the assets of this app or another installed package.
 * They also show tutorial showcases and a set of simple dialogs (credits, about, support, upgrade,
 * update), plus small view, text, time, toast and export utilities. Asset loaders accept names in
 * "package:file" form and resolve the package through getPackContext, which falls back to the
 * caller's own context. Mutable static fields are shared between calls: dialog holds the latest
 * dialog, mp the single MediaPlayer, and app_vibrate and voices_list configure vibrate and
 * playAudio.
 */
package com.garvonex.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.garvonex.R;
import com.garvonex.main.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

/**
 * Holds only static members; the private constructor keeps it from being instantiated, so every
 * helper is called as Utils.name(...).
 */
public final class Utils {

    /**
     * Subfolder under SoundFolder that playAudio uses when its common argument is true.
     */
    public static final String CommonFolder = "common";
    /**
     * Keeps its trailing slash because playAudio joins it directly to the subfolder, as
     * SoundFolder + subFolder + "/" + file.
     */
    public final static String SoundFolder = "sounds/"; //Base folder for all sounds
    /**
     * Return values of checkAppSignature: VALID when a signer digest matches or the build is
     * debuggable, INVALID otherwise.
     */
    private static final String VALID = "Y";
    private static final String INVALID = "N";
    /**
     * verifyInstaller accepts an installer only if its package name starts with this value.
     */
    private static final String PLAY_STORE_APP_ID = "com.android.vending";

    /**
     * Overwritten by each dialog-showing helper. The dismiss buttons read this field when clicked,
     * so a button dismisses whichever dialog is stored at that moment, not necessarily the one it
     * belongs to.
     */
    public static Dialog dialog;
    /**
     * Owned by playAudio, which resets and releases the previous instance before creating a new
     * one; stopAudio only stops it.
     */
    public static MediaPlayer mp = null;
    /**
     * Passed as both the left and the right volume after playback starts.
     */
    public static final Integer volLevel = 3;
    /**
     * "male" selects voice1, "female" voice2, and "Random" picks one of the two on each call; any
     * other value is used directly as a folder under the language folder.
     */
    public static String voices_list="male";  //male, female, Random or a voice folder
    /**
     * Adapter of the most recent credits dialog, replaced on each showCreditsDlg call.
     */
    public static SimpleCursorAdapter adapter;

    /**
     * Boxed flags: vibrate unboxes app_vibrate, so it must be assigned before vibrate runs or a
     * NullPointerException is thrown.
     */
    public static Boolean app_sound,app_vibrate;

    private Utils() {
        // restrict instantiation
    }

    /**
     * Builds a showcase over the target with the button inflated from view_custom_button as its
     * end button, and hides it on an outside touch; title and desc are string resource ids.
     */
    public static ShowcaseView createShowCases(int title, int desc, Target viewtoBeHl, Integer singleShot, View.OnClickListener click, Activity activity) {
        // Create Showcases

        Button custumButton = ((Button)activity.getLayoutInflater().inflate(R.layout.view_custom_button, null));
        // A null singleShot builds without single-shot tracking; any other value, including 0,
        // takes the second branch and is passed to the builder's singleShot as the showcase id.
        if (singleShot == null)  {
            return new ShowcaseView.Builder(activity)
                    .setStyle(R.style.CustomShowcaseTheme)
                    .setTarget(viewtoBeHl)
                    .setContentTitle(title)
                    .setContentText(desc)
                    .replaceEndButton(custumButton)
                    .setOnClickListener(click)
                    .hideOnTouchOutside()
                    .build();
        }
        else  {
            return new ShowcaseView.Builder(activity)
                    .setStyle(R.style.CustomShowcaseTheme)
                    .setTarget(viewtoBeHl)
                    .setContentTitle(title)
                    .setContentText(desc)
                    .replaceEndButton(custumButton)
                    .setOnClickListener(click)
                    .hideOnTouchOutside()
                    .singleShot(singleShot)
                    .build();

        }
    }

    // Get the package context
    public static Context getPackContext(Context context, String Pack) {
        // Starts as the caller's context, so an unknown package falls back to it instead of
        // returning null.
        Context packagecontext = context;

        try {
            // Flag 0 requests a context for the named package without extra options such as
            // CONTEXT_INCLUDE_CODE; that is enough to read its assets and package manager.
            packagecontext = context.createPackageContext(Pack, 0);
        } catch (PackageManager.NameNotFoundException e) {
            log("Utils: ", "Verify Pack not Found " + Pack);
            e.printStackTrace();
        }

        return packagecontext;
    }

    // Get package asset manager
    public static AssetManager getPackageAssets(Context context, String Pack) {
        // Because getPackContext falls back, an unknown package yields the caller's own assets; a
        // later open then fails, or reads the caller's file of the same name if one exists.
        return getPackContext(context, Pack)
                .getAssets();
    }

    // Get Apk Installer
    public static boolean verifyInstaller(Context context, String Pack) {

        Context c = getPackContext(context, Pack);
        String installer = null;

        boolean result = true; //Default to true

        // The installer is looked up by package name, so the fallback context from getPackContext
        // does not change the answer; the result is null when no installer is recorded.
        installer = c.getPackageManager()
        .getInstallerPackageName(Pack);
        logNew("Utils Installer",  installer == null ? "" : installer );
        // Debuggable builds return true before the installer is examined, although the installer
        // has already been logged.
        if (MainActivity.isDebuggable) return (result); // if debuggable return true.

        if (installer != null){
            // A prefix match on the installer package name; any other installer gives false, as
            // does a null one below.
            result =  (installer.startsWith(Utils.PLAY_STORE_APP_ID));
        }
        else{
            result = false; //null installer
        }
        return result;
    }

    // Check signature
    public static String checkAppSignature(Context context, String Pack, String sig) {

        // Stays empty if packageInfo lists no signatures, in which case the loop does nothing and
        // the final return decides.
        String signature = "";
        try {
            Context c = getPackContext(context, Pack);
            // GET_SIGNATURES fills packageInfo.signatures with the signing certificates; a missing
            // package throws NameNotFoundException, which the catch below handles.
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(
                            Pack,
                            PackageManager.GET_SIGNATURES);
            for (Signature pack_signature : packageInfo.signatures) {
                byte[] signatureBytes = pack_signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(pack_signature.toByteArray());
                // Base64.DEFAULT appends a newline to the encoding, so an equals test against a
                // sig without one would fail; the startsWith test below still matches.
                signature = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                if (MainActivity.isDebuggable) Log.d("Debug Sig report", "****** SIGNATURE:" + signature + ": " +  " :" + sig + ":");

                //check for valid signature
                if (signature.startsWith(sig) ||  MainActivity.isDebuggable){
                    return VALID;
                }

            }
        } catch (Exception e) {
            // Any exception, such as an unknown package or an unavailable digest algorithm, ends
            // the check with INVALID outside debuggable builds.
            if(MainActivity.isDebuggable) return VALID;  //Just in case we crash
            return INVALID;
        }
        if(MainActivity.isDebuggable) return VALID; //don't block if we reach here
        return INVALID;
    }

     public static void showKeyboard(Boolean show, Activity activity ) {
         // Showing calls toggleSoftInput on the application context, which toggles rather than
         // forces, so it hides a keyboard that is already up; activity is not read on this path.
         if (show) {

             InputMethodManager inputManager = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
             inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
         }
        else {
             InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
             // Hiding needs the focused view's window token; with no focused view, nothing is
             // hidden.
             if (activity.getCurrentFocus() != null) {
                 inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
             }
         }
     }

    public static void showCreditsDlg(final Context contex, Cursor Catcur) {

        dialog = new Dialog(contex);

        dialog.setContentView(R.layout.z_dialog_pic_credits);

        ListView listview1 = (ListView) dialog.findViewById(R.id.pclv);
        // Column names map to view ids by position: credit_name to categoryname, credit_url to
        // categorydesc, and image_pack_url to categoryIcon. The cursor must also have an _id
        // column, which SimpleCursorAdapter requires.
        String[] arryFrom = {"credit_name", "credit_url", "image_pack_url"};
        int[] arryTo = {R.id.categoryname, R.id.categorydesc, R.id.categoryIcon};
        adapter = new SimpleCursorAdapter(contex, R.layout.z_dialog_pic_credits_listitems, Catcur,
         arryFrom, arryTo, 0);

        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The URL is read back from the row's bound categorydesc text, which holds
                // credit_url. If no app handles the resulting ACTION_VIEW intent, startActivity
                // throws ActivityNotFoundException.
                TextView tv = (TextView) view.findViewById(R.id.categorydesc);
                Intent i = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(tv.getText().toString()));
                contex.startActivity(i);
            }
        });

        SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Only the image column is bound here. Its value is loaded as an asset image
                // through setIvBitmap, so it may carry a package: prefix. Returning true skips the
                // adapter's default image binding; other columns return false and get default text
                // binding.
                if (columnIndex == cursor.getColumnIndex("image_pack_url")) {
                    ImageView imageview = (ImageView) view;
                    Utils.setIvBitmap(cursor.getString(cursor.getColumnIndex("image_pack_url")),
                            imageview,view.getContext());
                    return true;
                }
                return false;
            }
        };

        adapter.setViewBinder(viewBinder);
        listview1.setAdapter(adapter);
        dialog.setCancelable(true);
        dialog.setTitle(Utils.get_string_res(R.string.diaPic));
        Button OKButton = (Button) dialog.findViewById(R.id.button10);

        OKButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public static void showAboutDlg(final Context contex) {

        dialog = new Dialog(contex);

        dialog.setContentView(R.layout.z_dialog_about);
        dialog.setCancelable(true);
        dialog.setTitle(Utils.get_string_res(R.string.diaAbout));

        // Shows diaVersion followed by versionName; if the lookup of the app's own package fails,
        // the layout's default text stays.
        TextView myMsg = (TextView) dialog.findViewById(R.id.tvDialogVer); // set version
        PackageManager manager = contex.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    contex.getPackageName(), 0);
            String version = info.versionName;
            myMsg.setText(Utils.get_string_res(R.string.diaVersion) + " " + version);
            //info.versionCode is number
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        TextView myMsg1 = (TextView) dialog.findViewById(R.id.tvGoWeb); //set website
        myMsg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("http://" + Utils.get_string_res(R.string.web_site)));
                contex.startActivity(i);
            }
        });

        Button OKButton = (Button) dialog.findViewById(R.id.buttonAboutOk);
        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showSupportDlg(final Context contex) {

        dialog = new Dialog(contex);

        // Mirrors showAboutDlg but uses the support layout, title and site. The layout must still
        // contain tvDialogVer, tvGoWeb and buttonAboutOk, or findViewById returns null and the
        // following call throws.
        dialog.setContentView(R.layout.z_dialog_support);
        dialog.setCancelable(true);
        dialog.setTitle(Utils.get_string_res(R.string.diaSupport));

        TextView myMsg = (TextView) dialog.findViewById(R.id.tvDialogVer); // set version
        PackageManager manager = contex.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    contex.getPackageName(), 0);
            String version = info.versionName;
            myMsg.setText(Utils.get_string_res(R.string.diaVersion) + " " + version);
            //info.versionCode is number
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        TextView myMsg1 = (TextView) dialog.findViewById(R.id.tvGoWeb); //set website
        myMsg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("http://" + Utils.get_string_res(R.string.web_site_support)));
                contex.startActivity(i);
            }
        });

        Button OKButton = (Button) dialog.findViewById(R.id.buttonAboutOk);
        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static String getTextFromView(View v, Integer id) {
        // id must name a TextView inside v; a missing id gives null and the next line throws
        // NullPointerException.
        TextView tv = (TextView) v.findViewById(id);
        return tv.getText().toString();
    }


    //used in gopro and update dialogs
    public static void openDevPlaystore(Context context, String develName) {
        // "market:/" plus this suffix, which starts with a slash, gives the usual double-slash
        // market URI. If no activity handles that scheme, the same suffix is appended to the web
        // store address; develName is the package id to open.
        final String suffix = "/details?id=" + develName;
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market:/" + suffix))
            );
        } catch (ActivityNotFoundException anf) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps" + suffix))
            );
        }
    }


    /**
     * Upgrade prompt: the buy button opens the store page for the id in app_pro_id, the link opens
     * web_site, and buttonNotNow dismisses the dialog.
     */
    public static void showGoPro(final Context context) {

        dialog = new Dialog(context);

        dialog.setContentView(R.layout.z_dialog_gopro_local);
        dialog.setCancelable(true);
        dialog.setTitle(Utils.get_string_res(R.string.diaGoPro));

        Button buyButton = (Button) dialog.findViewById(R.id.buttonGoPro);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openDevPlaystore(v.getContext(), Utils.get_string_res(R.string.app_pro_id));
            }
        });


        TextView myMsg1 = (TextView) dialog.findViewById(R.id.tvGoWeb1);
        myMsg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("http://" + Utils.get_string_res(R.string.web_site)));
                context.startActivity(i);
            }
        });

        Button OKButton = (Button) dialog.findViewById(R.id.buttonNotNow);
        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    public static void showUpdate(final Context context,final String packageName) {

        dialog = new Dialog(context);

        dialog.setContentView(R.layout.z_dialog_update_app);
        dialog.setCancelable(true);

        // When packageName equals the main app's package, the heading is replaced with
        // app_update_app_heading; for any other package the layout's text stays.
        dialog.setTitle(Utils.get_string_res(R.string.diaUpdate));
        //diff text for update main app
        if (TextUtils.equals(packageName, MainActivity.PACKAGE_NAME)) {
            ((TextView) dialog.findViewById(R.id
                    .tvDialogCR)).setText(Utils.get_string_res(R.string
                    .app_update_app_heading));

        }

        Button buyButton = (Button) dialog.findViewById(R.id.buttonGoPro);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for the package being updated, not app_pro_id.
                Utils.openDevPlaystore(v.getContext(), packageName);
            }
        });


        TextView myMsg1 = (TextView) dialog.findViewById(R.id.tvGoWeb1);
        myMsg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("http://" + Utils.get_string_res(R.string.web_site)));
                context.startActivity(i);
            }
        });

        Button OKButton = (Button) dialog.findViewById(R.id.buttonNotNow);
        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A null name shows the launcher icon. A name whose asset is missing gives a null drawable,
     * which clears the image instead of falling back to the icon. The radius comes from
     * rounded_corner_size and must parse as a float or NumberFormatException is thrown. Returns
     * the same view.
     */
    public static ImageView setIvBitmap(String pforeimageName,ImageView imageview, Context context) {
        if (pforeimageName != null) {
            RoundedBitmapDrawable dr = getRoundedBitmapDrawable(pforeimageName, context);
            if (dr != null)
                dr.setCornerRadius(Float.parseFloat(context.getString(R.string.rounded_corner_size)));
            imageview.setImageDrawable(dr);
        }
        else
            imageview.setImageResource(R.mipmap.ic_launcher);  //Default icon;
        return imageview;

    }

    public static void log(String mess1,String mess2) {
        // Runs only when MainActivity.devmode is set; the "/LL - " tag prefix lets output from
        // both log helpers be filtered together.
        if (MainActivity.devmode) Log.d("/LL - " + mess1, mess2 );
    }

    public static void logNew(String mess1,String mess2) {
        // Same as log, but depends on isDebuggable instead of devmode.
        if (MainActivity.isDebuggable) Log.d("/LL - " + mess1, mess2 );
    }


    // Load a rounded image from package assets; the file name may be prefixed with "package:"
    public static RoundedBitmapDrawable getRoundedBitmapDrawable(String pfileName, Context context) {

        String packageName = App.getAppContext().getPackageName();
        // "com.x.pack:img/a.png" gives package com.x.pack and file img/a.png. "a:b:c" gives
        // package a and file b, and c is dropped. "pkg:" splits to one element, so the file name
        // stays "pkg:". A name without a colon uses this app's package.
        if (pfileName.contains(":")) {
            String[] filename = pfileName.split(":");
            packageName = filename[0];
            if (filename.length > 1) {
                pfileName = filename[1];
            }
        }

        AssetManager assets = Utils.getPackageAssets(context, packageName);
        InputStream stream;
        try {
            stream = assets.open(pfileName);
        } catch (IOException e1) {
            e1.printStackTrace();
            // A missing asset returns null; setIvBitmap relies on this and sets a null drawable.
            return null;  //return null if images are not found.
        }

        // The factory decodes the stream but does not close it, so it is closed here.
        RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(
                context.getResources(), stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rbd;
    }

    /**
     * Parses names and opens assets like getRoundedBitmapDrawable, but returns the plain decoded
     * Bitmap; both a missing asset and undecodable data give null.
     */
    public static Bitmap getBitmap(String pfileName, Context context) {
        Bitmap b;
        String packageName = App.getAppContext().getPackageName();
        if (pfileName.contains(":")) {
            String[] filename = pfileName.split(":");
            packageName = filename[0];
            if (filename.length > 1) {
                pfileName = filename[1];
            }
        }
        AssetManager assets = Utils.getPackageAssets(context, packageName);
        InputStream stream;
        try {
            stream = assets.open(pfileName);
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;  //return null if images are not found.
        }
        b = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    //Play Audio here

    public static void playAudio(String soundFileName, Context context,Boolean common){

        // Fill up the substitution string with the preferred voice
        String langId = MainActivity.currLanguageId;
        // Only one player exists at a time: the previous one is reset and released before the
        // replacement is created, even if it is still playing.
        if (mp !=null) {
            Utils.mp.reset();
            Utils.mp.release();
        }
        mp = new MediaPlayer();
        String subFolder = CommonFolder;
        // common must not be null: comparing a Boolean with != true unboxes it, and a null common
        // throws NullPointerException.
        if (common != true) {
            if (voices_list.equals("Random")) {
                Random random = new Random();
                // nextInt(2)+1 is 1 or 2; 2 selects voice1 and 1 selects voice2, so each is about
                // equally likely on each call.
                int randomNumber = random.nextInt(2) + 1;
                if (randomNumber == 2)   subFolder=langId+"/"+"voice1"; else subFolder=langId+"/"+"voice2";
            }
            else{
                // A custom folder is assumed first; the two known names then override it with
                // voice1 or voice2.
                subFolder=langId+"/"+Utils.voices_list;  //custom voice folder
                if (Utils.voices_list.equals("male"))
                    subFolder=langId+"/"+"voice1";
                else if (Utils.voices_list.equals("female"))
                    subFolder=langId+"/"+"voice2";
            }
        }
     try {
         String packageName = App.getAppContext().getPackageName();
         if(soundFileName.contains(":")){
             String[] filename = soundFileName.split(":");
             packageName = filename[0];
             if(filename.length>1){
                 soundFileName = filename[1];
             }
         }
         AssetManager asset = Utils.getPackageAssets(context, packageName);
         logNew("Utils: Soundfile" , packageName+" "+SoundFolder+subFolder+"/"+soundFileName);
         AssetFileDescriptor descriptor;
         // With langId "en", voices_list "male" and file "hi.mp3" the path is
         // sounds/en/voice1/hi.mp3; with common true it is sounds/common/hi.mp3. openFd succeeds
         // only for assets stored uncompressed.
         descriptor = asset.openFd(SoundFolder+subFolder+"/"+soundFileName);
         // The offset and length select the asset's region within the package file behind the
         // descriptor; the descriptor can be closed once setDataSource has them.
         mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),descriptor.getLength());
         descriptor.close();
         // prepare is synchronous, so start can follow on the same thread without a prepared
         // listener.
         mp.prepare();
         mp.setLooping(false);
         mp.start();
         Utils.mp.setVolume(volLevel, volLevel);
     }
     catch (IllegalArgumentException e)  {
         // Failures are only printed; mp still refers to the new player in whatever state it
         // reached.
         e.printStackTrace();}
     catch (IllegalStateException e) {      e.printStackTrace();     }
     catch (IOException e) {        e.printStackTrace(); }


    }

    public static void stopAudio() {

        // Leaves mp allocated; the next playAudio call resets and releases it.
        if (mp!=null)
        mp.stop();

    }

    public static int mod(int x, int y)
    {
        // Java's % keeps the sign of x, so mod(-7, 3) gets -1 and adds 3 to return 2, while mod(7,
        // 3) returns 1. For positive y the result lies in 0..y-1, and y of 0 throws
        // ArithmeticException.
        int result = x % y;
        return result < 0 ? result + y : result;
    }

    public static void setAlpha(View view, Float alpha){
        //this should work on android 2.2 and higher
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
            // Before Honeycomb, views lack setAlpha, so a zero-length animation from alpha to
            // alpha, held by setFillAfter, keeps the view drawn at that alpha.
            AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
            alphaAnim.setDuration(0);
            alphaAnim.setFillAfter(true);
            view.startAnimation(alphaAnim);
        }
        else {
            view.setAlpha(alpha);
        }
    }

    public static void vibrate(int vibrateTime, Context context) {
        // Returns without vibrating when app_vibrate is false; vibrateTime is in milliseconds.
        if (app_vibrate){
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE) ;
            v.vibrate(vibrateTime);
        }
    }

    public static String getTimeStampNow() {
        Time nowTime = new Time();
        nowTime.setToNow();
        // format3339(false) includes the time of day and zone offset; true would return only the
        // date.
        return(nowTime.format3339(false));
    }

    public static void toast(String message) {
        // Uses the application context, so it works without an activity, but it must run on a
        // thread with a Looper, such as the main thread.
        Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(String message) {
        Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Removes trailing spaces only, not tabs or newlines. Example: "ab  " becomes "ab", "  "
     * becomes "".
     */
    public static String trimTrailing(String str) {
        // A null argument is returned unchanged. Tabs count as non-space, so "a\t " becomes "a\t".
        if(str != null) {
            for(int i = str.length() - 1; i >= 0; i--) {
                if(str.charAt(i) != ' ') {
                    return str.substring(0, i+1);
                }
            }
            return "";
        }
        return str;
    }

    public static String[] convertToStringArray(List<String> myList) {
        // The array is presized to the list's size, so toArray fills it in place instead of
        // allocating another.
        String[] arr = new String[myList.size()];
        myList.toArray(arr);
        return arr;
    }

    public static String get_string_res(Integer in) {
        // Reads from App's static Resources, so callers need no Context.
        return App.getResourcesStatic().getString(in);
    }

    // Simple and dirty. Should be optimized

    static public void exportCursorToTabDelimFile(Cursor cursor, String filename) {

        log("Export data", Integer.valueOf(cursor.getCount()).toString());

        File file = new File(filename);

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
            // The cursor is closed even when the file cannot be opened, so the caller gives up the
            // cursor on every path.
            cursor.close();
            return;
        }

        // Rewinds before the first row so the export starts at row one regardless of where the
        // caller left the cursor.
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {
            String s = "";
            for(int i = 0; i < cursor.getColumnCount(); i++) {
                String f = cursor.getString(i);
                if(f==null) {
                    f = "";
                }
                s += f + "\t";
            }
            // A row ("a", null, "c") becomes "a\t\tc\n": the final tab is cut and replaced by a
            // newline. A cursor with no columns leaves s empty, and substring(0, -1) then throws
            // StringIndexOutOfBoundsException.
            s = s.substring(0, s.length() - 1) + "\n";
            try {
              // getBytes uses the platform default charset; a failed write is printed and the loop
              // moves on to the next row.
              out.write(s.getBytes());
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }

        try {
          out.flush();
          out.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        cursor.close();
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels, int width, int height,boolean topLeft,boolean topRight,boolean bottomLeft,boolean bottomRight) {
        // The output is always width by height, whatever the source bitmap's size.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Starts fully transparent, so everything outside the mask drawn next stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // The opaque rounded rectangle becomes the mask; only its alpha matters, because SRC_IN
        // later keeps the source bitmap's colors.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // Fill a quadrant to keep that corner sharp
        if (topLeft) canvas.drawRect(0, 0, width / 2, height / 2, paint);

        // For a 100 by 60 output, the top-right quadrant is (50,0) to (100,30); filling it squares
        // that corner again, so a true flag means a sharp corner.
        if (topRight) canvas.drawRect(width / 2, 0, width, height / 2, paint);

        if (bottomLeft) canvas.drawRect(0, height / 2, width / 2, height, paint);

        if (bottomRight) canvas.drawRect(width / 2, height / 2, width, height, paint);

        // SRC_IN draws the bitmap only where the mask is opaque, cutting it to the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawn at the origin without scaling, so a larger source is cropped and a smaller one
        // leaves transparent gaps.
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

 }
