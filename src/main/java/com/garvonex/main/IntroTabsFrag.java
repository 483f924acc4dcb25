/*
 * Renders one intro page from database rows. onCreate restores the page state, takes the database
 * from MainActivity and queries the intro rows for the language. onCreateView moves that cursor to
 * the page's position, loads one sample word, and inflates one of four layouts chosen by position.
 * Taps on the instruction text advance through the host, and the last page's taps exit through it.
 * The row values live in static fields, so each onCreateView call overwrites them for every
 * instance.
 */
package com.garvonex.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannedString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garvonex.R;
import com.garvonex.classes.App;
import com.garvonex.classes.DBAccess;
import com.garvonex.classes.Utils;

public final class IntroTabsFrag extends Fragment {
	/**
	 * Saved-state keys; onCreate restores only when KEY_CONTENT is present in the bundle.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_POS = "TestFragment:Pos";
	private String mContent = "???";
	private String mLangId;
	private static DBAccess db;
	private static String heading;
	private static String instructions;
	private static String footing;
	private static String body;
	private static String imageUrl;
	/**
	 * Page index 0 to 8 from the adapter; it is both the intro row and the layout selector.
	 */
	private Integer myPos = 0;
	/**
	 * Flash animation length in milliseconds on the last page.
	 */
	private static final int aniFlashDuration = 1500;
	private static String soundPackUrl ="";
	private static String origin = "";
	private static String translation ="";	
	private static String imagePackUrl = "";
	private static String visualisation = "";
	private Cursor intro_cursor;
	private Cursor word_cursor;

	/**
	 * Fields are assigned directly, so they survive recreation only through onSaveInstanceState
	 * and the restore in onCreate.
	 */
	public static IntroTabsFrag newInstance(String content,Integer position,String langId) {
        IntroTabsFrag fragment = new IntroTabsFrag();
        fragment.mContent = content;
        fragment.myPos = position;
        fragment.mLangId= langId;
        
        
        
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.log("Inro Tab Frag","Create");
		if ((savedInstanceState != null)
				&& (savedInstanceState.containsKey(KEY_CONTENT))) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
			myPos = savedInstanceState.getInt(KEY_POS);
			// The language uses the plain "langId" key, which matches the one written in
			// onSaveInstanceState.
			mLangId = savedInstanceState.getString("langId");
		}

		db = MainActivity.db;
		// Requires MainActivity.db to be set already; the cursor stays open until onDestroy.
		intro_cursor = db.getIntroInfo(mLangId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;
		// Page n shows row n of the intro query.
		intro_cursor.moveToPosition(myPos);
		// This is fixed at 4, so the word branch always runs. Every page loads the same row,
		// word 4 of category 0, for the example word.
		Integer wordId = 4;
		
		// Get the correct data for the popup word.     
        if (wordId != 0) {
    		String[] wordIds = new String[] { String.valueOf(wordId) };  
        	// onCreateView can run again on the same fragment, so the previous word cursor is
        	// closed before it is replaced.
        	if (word_cursor != null) word_cursor.close();
        	word_cursor = db.getCatsList("0",mLangId, wordIds);
        	
        	// getColumnString reads the cursor's current row and never moves it.
        	soundPackUrl = getColumnString("sound_pack_url", word_cursor);
        	origin = getColumnString("Origin", word_cursor);
         	translation = getColumnString("Translation", word_cursor);
     		imagePackUrl = getColumnString("image_pack_url", word_cursor);
     		visualisation = getColumnString("Visualisation", word_cursor);
        }
		
		
		heading = getColumnString("heading", intro_cursor);
		footing = getColumnString("footing", intro_cursor);
		body = getColumnString("body", intro_cursor);
		imageUrl = getColumnString("image_url", intro_cursor);
		instructions = getColumnString("instruction", intro_cursor);
		// Positions 0, 1, 3, 5, 6 and 7 use the generic layout, 2 the example word, 4 the memory
		// check and 8 the closing page; any other position returns a null view.
		if(myPos==0||myPos==1||myPos==3||myPos==5||myPos==6||myPos==7){
		view = inflater.inflate(R.layout.welcome_frag, container, false);

		settextview(view, R.id.tvHeading, heading);
		settextview(view, R.id.tvBody, body);
		settextview(view, R.id.tvIns, instructions);

		ImageView ivImage = (ImageView) view.findViewById(R.id.ivWellImage);

		Utils.setIvBitmap(imageUrl, ivImage, container.getContext());

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes its own position; the host shows position + 1.
				mCallback.onNextPage(myPos);
			}
		};

		view.findViewById(R.id.tvIns).setOnClickListener(clickListener);
		view.findViewById(R.id.ivWellImage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.playAudio("Baa.mp3", v.getContext(), true);	
			}
		});

		}

		
		
		if (myPos==2) {

			view = inflater.inflate(R.layout.welcome_example, container, false);

			settextview(view, R.id.tvHeading, heading);
			settextview(view, R.id.tvBody, body);
			settextview(view, R.id.tvIns, instructions);

			ImageView ivImg = (ImageView) view.findViewById(R.id.welc_speaker_img2);
			// Stores the sound URL under a keyed tag so the click handler reads it from the tapped
			// view.
			ivImg.setTag(R.id.welc_speaker_img2,soundPackUrl);
			   view.findViewById(R.id.welc_speaker_img2).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					   
					    
					    Utils.playAudio((String) v.getTag(R.id.welc_speaker_img2), getActivity(),false);
				}
			   });

		
				view.findViewById(R.id.tvIns).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mCallback.onNextPage(myPos);

						
					}
				});
			
			settextview(view, R.id.word_origin2, origin);
			settextview(view, R.id.welc_word_translation2, translation);
			
			
			ImageView ivImg2 = (ImageView) view.findViewById(R.id.welc_img_effect2);
			
			
			Utils.setIvBitmap(imagePackUrl, ivImg2, getActivity());

			settextview(view, R.id.wellc_word_visualisation2, visualisation);

			
		}
        // check it
		if (myPos==4){
			
			view = inflater.inflate(R.layout.welcome_tryit, container, false);
           
			settextview(view, R.id.tvHeading, heading);
			settextview(view, R.id.tvBody, body);
			settextview(view, R.id.tvIns, instructions);
			settextview(view, R.id.tvFooting, footing);
			view.findViewById(R.id.welcomeCheckIt).setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View view) {
					
					// Here view is the tapped button, so the icon is searched inside it and the
					// translation in its parent.
					ImageView iv = (ImageView) view.findViewById(R.id.imageShow);
				    TextView tv = (TextView) ((View) view.getParent()).findViewById(R.id.welc_word_translation3);
					// Toggles between states: tag "show" switches to the hide icon and blank text,
					// anything else, including no tag, shows the icon and the static translation.
					if(iv.getTag()=="show"){
					    iv.setImageResource(R.drawable.hide);
					    iv.setTag("hide");

					    tv.setVisibility(View.INVISIBLE);
					    tv.setText(" ");
       				}else{
					    iv.setImageResource(R.drawable.show);
					    iv.setTag("show");

					    tv.setText(translation);
       				}
					// Runs after both branches, so in the hidden state the blank text stays
					// visible, and the fade-in replays on every tap.
					tv.setVisibility(View.VISIBLE);
					tv.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));

				}
				
			   });
			
			view.findViewById(R.id.tvIns).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.onNextPage(myPos);

					
				}
			});
			
			TextView origin_text = (TextView) view.findViewById(R.id.word_origin3);
			origin_text.setText(origin);
			ImageView ivImg3 = (ImageView) view.findViewById(R.id.welc_img_effect3);
		    Utils.setIvBitmap(imagePackUrl, ivImg3, getActivity());
		
		}
		
		if(myPos==8){
			view = inflater.inflate(R.layout.welcome_jumpin, container, false);
			settextview(view, R.id.tvHeading, heading);
			settextview(view, R.id.tvBody, body);
			settextview(view, R.id.tvIns, instructions);
			   Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.flash);
		       // Overrides the duration defined in the animation resource.
		       animation.setDuration(aniFlashDuration);
		       TextView tapToStartText = (TextView) view.findViewById(R.id.textTapToStart);
		       tapToStartText.startAnimation(animation);

		       View.OnClickListener listener = new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					mCallback.onExit();

					
				}
			   };
			   
			   // Both the flashing text and the instruction text end the intro through onExit.
			   view.findViewById(R.id.textTapToStart).setOnClickListener(listener);
			   view.findViewById(R.id.tvIns).setOnClickListener(listener);
		       view.findViewById(R.id.tvWebsite).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = App.getResourcesStatic().getString(R.string.web_site);
					url = "http://" + url;
					Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
					startActivity(intent);
				}
		        });
		}
		

		
		return view;
	}

	private String getColumnString(String cName, Cursor pCursor) {

		// Looks the column up by name on each call.
		int iIndex = pCursor.getColumnIndex(cName);
		String sValue = pCursor.getString(iIndex);
		return sValue;
	}

	/**
	 * A null value becomes a single space, and the text is parsed as HTML so markup in database
	 * rows renders styled.
	 */
	private void settextview(View view, Integer id, String text) {

		TextView textView = (TextView) view.findViewById(id);

		if (text == null) {
			text = " ";
		}

		SpannedString spanned = new SpannedString(Html.fromHtml(text));

		textView.setText(spanned);

	}

	/**
	 * Static and shared by every page; each onAttach overwrites it with the current host.
	 */
	static OnIntroActionListener mCallback;

	// Container Activity must implement this interface
	public interface OnIntroActionListener {
		public void onNextPage(int currentPosition);
		public void onExit();

	}

	// You can do the assignment inside onAttach or onCreate, i.e, before the
	// activity is displayed
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time with a
			// ClassCastException.
			mCallback = (OnIntroActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(KEY_CONTENT, mContent);
		outState.putInt(KEY_POS, myPos);
		
		outState.putString("langId", mLangId);

	}

	@Override
	public void onDestroy() {
		Log.v("IntroTabsFrag", "Destroying activity");

		// Both cursors are closed here, since they stay open while the views are shown.
		if (intro_cursor != null)
			intro_cursor.close();
		if (word_cursor != null) word_cursor.close();
		super.onDestroy();

	}

	

}
