/*
 * Builds the recorder's settings screen. Each row either flips a stored flag, opens a
 * single-choice dialog, or leaves the fragment for an outside page. All values live in the default
 * SharedPreferences under the keys resolution, orientation, bitrate, frame, delayv, notification
 * and screenstop. Dialog handlers write through the shared editor with apply and then call
 * dataDisplay, which re-reads every key and refreshes the summary texts, while the two toggles go
 * through datacheck to reload their flags and swap the on/off images. The host must be
 * Main2Activity, and onCreateView must run before any handler, since it assigns the preferences,
 * the editor and every view the other methods touch.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One listener serves all ten settings rows; onClick tells them apart by view id, so a new row
 * needs both a setOnClickListener call in onCreateView and a case in the switch.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    RelativeLayout recordingdelay,notification,screenstop;
    LinearLayout storagelocation,rate,privacy,resolution,orientation,bitrate,frame;
    /**
     * Assigned once in onCreateView; the single editor is reused for every write in the class, and
     * each write is followed by apply.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    ImageView checknoti,checkscreen;
    TextView orientationtext,bitratetext,frametext,resolutiontext,delaytext;
    /**
     * Cached copies of stored settings. noticheck and screencheck decide which way a toggle flips,
     * so they must be reloaded after each write, which datacheck does; the other five are
     * refreshed by dataDisplay.
     */
    int noticheck,orientationa,bitratea,framerate,resolutiona,screencheck,delayva;
    Dialog dialog;
    private InterstitialAd interstitial;
    public SettingFragment() {
        // Required empty public constructor
    }
    /**
     * Puts msg into the argument bundle under the key "msg", so the framework restores it with the
     * fragment if it is recreated; the empty constructor above is what that recreation calls.
     */
    public static SettingFragment newInstance(String msg) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would fail when the view is added a second
        // time.
        View rootView=inflater.inflate(R.layout.setting,container,false);

        ((Main2Activity)getActivity()).showAdView();


        // Uses the app-wide default preferences file, so values written here are the same ones any
        // other component reading that default file sees.
        pref= PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor =pref.edit();


        //--interstitial ads---//
        interstitial = new InterstitialAd(getActivity());
        // The interstitial's ad unit id comes from a string resource and must be set before loadAd
        // is called.
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));

        // The ad starts loading as soon as the view is built, so it has time to be ready by the
        // time the rate row is tapped; nothing reloads it after it has been shown.
        final AdRequest request = new AdRequest.Builder().build();
        interstitial.loadAd(request);

        // Every id below must exist in the setting layout; a missing one leaves the field null and
        // the matching setOnClickListener or setText call throws.
        recordingdelay= (RelativeLayout) rootView.findViewById(R.id.recordingdelay);
        notification= (RelativeLayout) rootView.findViewById(R.id.notification);
        screenstop= (RelativeLayout) rootView.findViewById(R.id.screenstop);
        storagelocation= (LinearLayout) rootView.findViewById(R.id.storagelocation);
        rate= (LinearLayout) rootView.findViewById(R.id.rate);
        privacy= (LinearLayout) rootView.findViewById(R.id.privacy);
        resolution= (LinearLayout) rootView.findViewById(R.id.resolution);
        orientation= (LinearLayout) rootView.findViewById(R.id.orientation);
        bitrate= (LinearLayout) rootView.findViewById(R.id.bitrate);
        frame= (LinearLayout) rootView.findViewById(R.id.frame);

        // Registers this fragment as the handler for every row; the dispatch happens in onClick.
        recordingdelay.setOnClickListener(this);
        notification.setOnClickListener(this);
        screenstop.setOnClickListener(this);
        storagelocation.setOnClickListener(this);
        resolution.setOnClickListener(this);
        orientation.setOnClickListener(this);
        bitrate.setOnClickListener(this);
        frame.setOnClickListener(this);
        rate.setOnClickListener(this);
        privacy.setOnClickListener(this);

        checknoti= (ImageView) rootView.findViewById(R.id.checknoti);
        checkscreen= (ImageView) rootView.findViewById(R.id.checkscreen);
        resolutiontext= (TextView) rootView.findViewById(R.id.resolutiontext);
        orientationtext= (TextView) rootView.findViewById(R.id.orientationtext);
        bitratetext= (TextView) rootView.findViewById(R.id.bitratetext);
        delaytext= (TextView) rootView.findViewById(R.id.delaytext);
        frametext= (TextView) rootView.findViewById(R.id.frametext);

        // The defaults here (resolution 0, orientation 0, bitrate 10, frame 50, delayv 0) are
        // repeated in dataDisplay and in each dialog, so a default changed in one place has to be
        // changed in all of them to keep the summary and the pre-marked dialog choice in
        // agreement.
        resolutiona=pref.getInt("resolution",0);
        orientationa=pref.getInt("orientation",0);
        bitratea=pref.getInt("bitrate",10);
        framerate=pref.getInt("frame",50);
        delayva=pref.getInt("delayv",0);

        // Both flags default to 0 when the key has never been written.
        noticheck=pref.getInt("notification",0);
        screencheck=pref.getInt("screenstop",0);

        // Fills the summary texts now; the toggle images are set only by datacheck, which first
        // runs from onResume.
        dataDisplay();
        return rootView;
    }

    //-------------------checking Method------//
    void datacheck(){
        // Re-reads the flags instead of trusting the cached fields, so the images match whatever
        // the last write stored.
        noticheck = pref.getInt("notification",0);
        screencheck = pref.getInt("screenstop",0);
        // The two toggles map 0 the opposite way: a stored 0 shows the on image for notification
        // but the off image for screenstop.
        if(noticheck==0){
            checknoti.setImageResource(R.drawable.on);
        }else {
            checknoti.setImageResource(R.drawable.off);
        }
        if(screencheck==0){
            checkscreen.setImageResource(R.drawable.off);
        }else {
            checkscreen.setImageResource(R.drawable.on);
        }
    }

    @Override
    public void onClick(View view) {
        // Rows whose views lack a matching case simply do nothing.
        switch(view.getId()){
            case R.id.recordingdelay:
                customdialogstyle();
                break;
            case R.id.notification:

                // The write depends on the cached flag, not on a fresh read. Example: noticheck 0
                // writes 1, datacheck re-reads 1 and shows the off image. apply updates the
                // in-memory preferences at once and saves to disk in the background, so that
                // immediate re-read already sees the new value.
                if(noticheck==0){
                    editor.putInt("notification",1);
                    editor.apply();
                }else {
                    editor.putInt("notification",0);
                    editor.apply();
                }
                datacheck();
                break;
            case R.id.screenstop:
                // Same toggle as above for screenstop: 0 becomes 1 and the image turns on, 1
                // becomes 0 and it turns off.
                if(screencheck==0){
                    editor.putInt("screenstop",1);
                    editor.apply();
                }else {
                    editor.putInt("screenstop",0);
                    editor.apply();
                }
                datacheck();
                break;
            // Opens a dialog that only has a cancel button; nothing is stored from it.
            case R.id.storagelocation:
                storagelocation();
                break;

            case R.id.resolution:
                resolution();
                break;
            case R.id.orientation:
                orientation();
                break;
            case R.id.bitrate:
                bitrate();
                break;
            case R.id.frame:
                frame();
                break;
            case R.id.rate:
                // The ad is shown only if it finished loading; if it has not, the tap still runs
                // the helper call above and simply skips the ad.
                AppUtilityMethods.getInstance().showAppInPlayStore(getActivity());

                // isLoaded guards show, which would do nothing useful on an ad that has not
                // finished loading.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }


                break;
            case R.id.privacy:

                String webUrl = "https://docs.example/policy/";
                // Builds an ACTION_VIEW intent for the policy page, to be opened by whichever
                // installed app handles that address.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                // resolveActivity returns null when no app can open the address; skipping
                // startActivity then avoids an ActivityNotFoundException.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }

                break;

        }

    }

    @SuppressLint("InlinedApi")
    public void bitrate() {
        // One shared field, dialog, holds whichever settings dialog was opened last. Each dialog
        // method overwrites it, and every handler inside goes through the field, not a local
        // variable.
        dialog = new Dialog(getActivity());
        // The layout must be set before findViewById, which searches only the dialog's own
        // content.
        dialog.setContentView(R.layout.bitrate_dialog);
        dialog.setTitle("");
        // Being cancelable lets back or an outside tap close the dialog without writing anything,
        // the same as the cancel button.
        dialog.setCancelable(true);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        // Cancel only dismisses; unlike the choice handlers it leaves the field pointing at the
        // closed dialog.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        RelativeLayout style1 = (RelativeLayout) dialog.findViewById(R.id.style1);
        RelativeLayout style2 = (RelativeLayout) dialog.findViewById(R.id.style2);
        RelativeLayout style3 = (RelativeLayout) dialog.findViewById(R.id.style3);
        RelativeLayout style4 = (RelativeLayout) dialog.findViewById(R.id.style4);
        RelativeLayout style5 = (RelativeLayout) dialog.findViewById(R.id.style5);
        final ImageView style1icon = (ImageView) dialog.findViewById(R.id.style1icon);
        final ImageView style2icon = (ImageView) dialog.findViewById(R.id.style2icon);
        final ImageView style3icon = (ImageView) dialog.findViewById(R.id.style3icon);
        final ImageView style4icon = (ImageView) dialog.findViewById(R.id.style4icon);
        final ImageView style5icon = (ImageView) dialog.findViewById(R.id.style5icon);
        // Marks the stored choice when the dialog opens. Only 10, 8, 6, 4 and 2 match a row, so
        // any other stored value opens the dialog with no row marked.
        int check = pref.getInt("bitrate",10);
        if(check==10){
            style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==8){
            style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==6){
            style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==4){
            style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==2){
            style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }
        // Every choice handler follows the same order: clear all five icons, mark the tapped one,
        // store its value, dismiss, clear the field, refresh the summary. Example: tapping style2
        // stores 8, and dataDisplay then shows "8 Mbps".
        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("bitrate",10);
                editor.apply();
                dialog.dismiss();
                // Clearing the field drops the reference to the closed dialog; the next dialog
                // method assigns a new one.
                dialog = null;

                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("bitrate",8);
                editor.apply();

                dialog.dismiss();
                dialog = null;

                dataDisplay();
            }
        });

        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("bitrate",6);
                editor.apply();

                dialog.dismiss();
                dialog = null;

                dataDisplay();
            }
        });

        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("bitrate",4);
                editor.apply();

                dialog.dismiss();
                dialog = null;

                dataDisplay();
            }
        });
        style5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("bitrate",2);
                editor.apply();
                dialog.dismiss();
                dialog = null;

                dataDisplay();
            }
        });
        // Shown only after every listener is attached, so no tap can arrive before its handler
        // exists.
        dialog.show();
    }
    /**
     * Sets all five icons to the off image so exactly one can be turned on afterward; the frame
     * dialog's handlers also call this overload.
     */
    public void bitrate(ImageView style1icon,ImageView style2icon,ImageView style3icon,ImageView style4icon,ImageView style5icon){
        style1icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style2icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style3icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style4icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style5icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
    }



    /**
     * Frame-rate dialog. It follows the same pattern as bitrate with the choices 50, 45, 40, 30
     * and 20, stored under "frame".
     */
    @SuppressLint("InlinedApi")
    public void frame() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.framecdialog);
        dialog.setTitle("");
        dialog.setCancelable(true);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        RelativeLayout style1 = (RelativeLayout) dialog.findViewById(R.id.style1);
        RelativeLayout style2 = (RelativeLayout) dialog.findViewById(R.id.style2);
        RelativeLayout style3 = (RelativeLayout) dialog.findViewById(R.id.style3);
        RelativeLayout style4 = (RelativeLayout) dialog.findViewById(R.id.style4);
        RelativeLayout style5 = (RelativeLayout) dialog.findViewById(R.id.style5);
        final ImageView style1icon = (ImageView) dialog.findViewById(R.id.style1icon);
        final ImageView style2icon = (ImageView) dialog.findViewById(R.id.style2icon);
        final ImageView style3icon = (ImageView) dialog.findViewById(R.id.style3icon);
        final ImageView style4icon = (ImageView) dialog.findViewById(R.id.style4icon);
        final ImageView style5icon = (ImageView) dialog.findViewById(R.id.style5icon);


        // The default 50 matches the first row; a stored value outside the five choices leaves
        // every icon unmarked.
        int check = pref.getInt("frame",50);
        if(check==50){
            style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==45){
            style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==40){
            style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==30){
            style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==20){
            style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }
        // Example: style1 clears all icons through the five-icon bitrate overload, stores 50, and
        // the summary then reads "50 FPS".
        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("frame",50);
                editor.apply();
                dialog.dismiss();
                dialog = null;

                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("frame",45);
                editor.apply();
                dialog.dismiss();
                dialog = null;

                dataDisplay();
            }
        });

        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("frame",40);
                editor.apply();
                dialog.dismiss();
                dialog = null;

                dataDisplay();
            }
        });

        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("frame",30);
                editor.apply();
                dialog.dismiss();
                dialog = null;

                dataDisplay();
            }
        });
        style5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bitrate(style1icon,style2icon,style3icon,style4icon,style5icon);
                style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("frame",20);
                editor.apply();
                dialog.dismiss();
                dialog = null;

                dataDisplay();
            }
        });
        // Shown last, once all five choice handlers and cancel are attached.
        dialog.show();
    }
    /**
     * Same reset as the five-icon bitrate overload: all icons go to the off image.
     */
    public void frame(ImageView style1icon,ImageView style2icon,ImageView style3icon,ImageView style4icon,ImageView style5icon){
        style1icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style2icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style3icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style4icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style5icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
    }

    /**
     * Two-choice dialog that stores 0 or 1 under "orientation".
     */
    @SuppressLint("InlinedApi")
    public void orientation() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.orient_dialog);
        dialog.setTitle("");
        dialog.setCancelable(true);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        RelativeLayout style1 = (RelativeLayout) dialog.findViewById(R.id.style1);
        RelativeLayout style2 = (RelativeLayout) dialog.findViewById(R.id.style2);

        final ImageView style1icon = (ImageView) dialog.findViewById(R.id.style1icon);
        final ImageView style2icon = (ImageView) dialog.findViewById(R.id.style2icon);
        // Only 0 and 1 mark a row; any other stored value shows neither as chosen.
        int check = pref.getInt("orientation",0);
        if(check==0){
            style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==1){
            style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }
        // Example: style2 clears both icons, marks the second, stores 1, and dataDisplay then
        // shows "Landscape".
        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                orientation(style1icon,style2icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("orientation",0);
                editor.apply();
                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                orientation(style1icon,style2icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("orientation",1);
                editor.apply();
                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });

        dialog.show();
    }
    /**
     * Turns both orientation icons off before the tapped one is turned on.
     */
    public void orientation(ImageView style1icon,ImageView style2icon){
        style1icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style2icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
    }





    /**
     * Four-choice dialog that stores 0 to 3 under "resolution"; dataDisplay turns each index into
     * the text shown on the screen.
     */
    @SuppressLint("InlinedApi")
    public void resolution() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.resolution_dialog);
        dialog.setTitle("");
        dialog.setCancelable(true);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        RelativeLayout style1 = (RelativeLayout) dialog.findViewById(R.id.style1);
        RelativeLayout style2 = (RelativeLayout) dialog.findViewById(R.id.style2);
        RelativeLayout style3 = (RelativeLayout) dialog.findViewById(R.id.style3);
        RelativeLayout style4 = (RelativeLayout) dialog.findViewById(R.id.style4);
        final ImageView style1icon = (ImageView) dialog.findViewById(R.id.style1icon);
        final ImageView style2icon = (ImageView) dialog.findViewById(R.id.style2icon);
        final ImageView style3icon = (ImageView) dialog.findViewById(R.id.style3icon);
        final ImageView style4icon = (ImageView) dialog.findViewById(R.id.style4icon);

        // Indexes 0 to 3 each mark one row; anything else opens the dialog with no row marked.
        int check = pref.getInt("resolution",0);
        if(check==0){
            style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==1){
            style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==2){
            style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==3){
            style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }
        // Example: style3 stores 2, and dataDisplay then shows "720*480".
        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution(style1icon,style2icon,style3icon,style4icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("resolution",0);
                editor.apply();
                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resolution(style1icon,style2icon,style3icon,style4icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("resolution",1);
                editor.apply();
                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });

        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resolution(style1icon,style2icon,style3icon,style4icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("resolution",2);
                editor.apply();
                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });

        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resolution(style1icon,style2icon,style3icon,style4icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("resolution",3);
                editor.apply();
                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });

        dialog.show();
    }
    /**
     * Turns all four resolution icons off; the other dialogs have their own reset for their own
     * row counts.
     */
    public void resolution(ImageView style1icon,ImageView style2icon,ImageView style3icon,ImageView style4icon){
        style1icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style2icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style3icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style4icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
    }



    /**
     * Recording-delay dialog. It stores one of 0, 5, 10, 15 or 20 under "delayv" and otherwise
     * follows the same open, choose, store and refresh steps as the other dialogs.
     */
    @SuppressLint("InlinedApi")
    public void customdialogstyle() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.delay_dialog);
        dialog.setTitle("");
        dialog.setCancelable(true);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        RelativeLayout style1 = (RelativeLayout) dialog.findViewById(R.id.style1);
        RelativeLayout style2 = (RelativeLayout) dialog.findViewById(R.id.style2);
        RelativeLayout style3 = (RelativeLayout) dialog.findViewById(R.id.style3);
        RelativeLayout style4 = (RelativeLayout) dialog.findViewById(R.id.style4);
        RelativeLayout style5 = (RelativeLayout) dialog.findViewById(R.id.style5);
        final ImageView style1icon = (ImageView) dialog.findViewById(R.id.style1icon);
        final ImageView style2icon = (ImageView) dialog.findViewById(R.id.style2icon);
        final ImageView style3icon = (ImageView) dialog.findViewById(R.id.style3icon);
        final ImageView style4icon = (ImageView) dialog.findViewById(R.id.style4icon);
        final ImageView style5icon = (ImageView) dialog.findViewById(R.id.style5icon);


        // The default 0 marks the first row; a value outside the five listed marks none.
        int check = pref.getInt("delayv",0);
        if(check==0){
            style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==5){
            style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==10){
            style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==15){
            style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }else if(check==20){
            style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        }

        // Example: style1 clears every icon through removeicon, stores 0, and dataDisplay then
        // shows "Current recording delay : None".
        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeicon(style1icon,style2icon,style3icon,style4icon,style5icon);
                style1icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("delayv",0);
                editor.apply();
                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeicon(style1icon,style2icon,style3icon,style4icon,style5icon);
                style2icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("delayv",5);
                editor.apply();

                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });

        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeicon(style1icon,style2icon,style3icon,style4icon,style5icon);
                style3icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("delayv",10);
                editor.apply();
                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });

        style4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeicon(style1icon,style2icon,style3icon,style4icon,style5icon);
                style4icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("delayv",15);
                editor.apply();

                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });
        style5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeicon(style1icon,style2icon,style3icon,style4icon,style5icon);
                style5icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
                editor.putInt("delayv",20);
                editor.apply();

                dialog.dismiss();
                dialog = null;
                dataDisplay();
            }
        });
        dialog.show();
    }

    /**
     * Turns all five delay icons off before the tapped row is marked on.
     */
    public void removeicon(ImageView style1icon,ImageView style2icon,ImageView style3icon,ImageView style4icon,ImageView style5icon){
        style1icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style2icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style3icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style4icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        style5icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
    }








    /**
     * Shows the storage dialog with only a cancel handler attached; no preference is read or
     * written here.
     */
    @SuppressLint("InlinedApi")
    public void storagelocation() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.storage_dialog);
        dialog.setTitle("");
        dialog.setCancelable(true);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Runs after onCreateView and again whenever the fragment returns to the foreground, for
     * example after the policy page, so both the summaries and the toggle images reflect the
     * stored values.
     */
    @Override
    public void onResume() {
        super.onResume();
        dataDisplay();
        datacheck();
    }

    /**
     * Reloads the five value fields from preferences, with the same defaults as onCreateView, and
     * rewrites every summary text; each dialog handler calls this after its write.
     */
    void dataDisplay(){



        resolutiona=pref.getInt("resolution",0);
        orientationa=pref.getInt("orientation",0);
        bitratea=pref.getInt("bitrate",10);
        framerate=pref.getInt("frame",50);
        delayva=pref.getInt("delayv",0);

        // Any index other than 0, 1 or 2 falls through to "640*360", so an out-of-range value
        // still shows a text.
        if(resolutiona==0){
            resolutiontext.setText("1920*1080");
        }else if(resolutiona==1){
            resolutiontext.setText("1280*720");
        }else if(resolutiona==2){
            resolutiontext.setText("720*480");
        }else{
            resolutiontext.setText("640*360");
        }
        // The stored number is shown as is with a unit added. Example: bitrate 6 gives "6 Mbps"
        // and frame 30 gives "30 FPS".
        bitratetext.setText(bitratea+" Mbps");
        frametext.setText(framerate+" FPS");
        // Any value other than 0 is shown as "Landscape".
        if(orientationa==0){
            orientationtext.setText("Portrait");
        }else {
            orientationtext.setText("Landscape");
        }

        // Only 0 gets the word None; every other value, including ones outside the dialog's
        // choices, is appended as a number. Example: 15 gives "Current recording delay : 15".
        if(delayva==0){
            delaytext.setText("Current recording delay : None");
        }
        else if(delayva==5){
            delaytext.setText("Current recording delay : "+delayva);
        }
        else if(delayva==10){
            delaytext.setText("Current recording delay : "+delayva);
        }
        else if(delayva==15){
            delaytext.setText("Current recording delay : "+delayva);
        }else {
            delaytext.setText("Current recording delay : "+delayva);
        }
    }
}
