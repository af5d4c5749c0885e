/*
 * Runs a step-by-step wizard screen. Each StepController that is shown is appended to steps and
 * added to the ViewFlipper, and each backward move removes it from both, so the list's last entry
 * is the step on screen. Forward moves ask the wizard manager for the next controller. The new
 * step slides in, or flips in instantly when canSkipStep says its box needs no input. Backward
 * moves call stepBack, slide the top view out, and repeat through skippable steps. After each move
 * the toolbar buttons, the title, the info button and the mail button are re-derived from the
 * wizard's currentBox, and the mail button packs a filled result page into a private file handed
 * to a mail app.
 */
package com.zenrevo.coltellinosvizzero.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class NavController extends Activity {
	
	private ImageButton prevItem;
	private ImageButton nextItem; 
	private ImageButton homeItem;
	private ImageButton infoItem;
	private ImageButton composeItem;
	private TextView labelTitle;
	
	/**
	 * Stack of shown step controllers, in order from the starting step; lastStep and
	 * currentStepController read its top entry.
	 */
	private ArrayList<StepController> steps;
		    
    private ViewFlipper view;
    
    /**
     * Application object; it owns the wizard manager whose currentBox drives every button state in
     * this activity.
     */
    private AppDelegate app;
         
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// The application context is cast to AppDelegate, this activity is registered with it, and
		// the interface language is applied, all before setContentView inflates the layout.
		app = (AppDelegate) getApplicationContext();
		app.setNavController(this);
		app.setInterfaceLanguage();
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);    	
        setContentView(R.layout.main);
        
        Logger.LogMessage("NavController", "onCreate");
        
        steps = new ArrayList<StepController>();
        
        prevItem = (ImageButton)findViewById(R.id.ibBack);
        // Back and Home start disabled because the starting step has nothing behind it; the
        // forward and backward moves turn them on and off later.
        prevItem.setEnabled(false);
        prevItem.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    			doPrevStep();
    		}
    	});
        
        nextItem = (ImageButton)findViewById(R.id.ibNext);
        
        nextItem.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    			doNextStep();
    		}
    	});
        
        homeItem = (ImageButton)findViewById(R.id.ibHome);
        homeItem.setEnabled(false);
        homeItem.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    			doFirstStep();
    		}
    	});
        
        infoItem = (ImageButton)findViewById(R.id.ibInfo);
        infoItem.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    			doShowInfo();
    		}
    	});
        
        composeItem = (ImageButton)findViewById(R.id.ibSend);
        // The mail button stays hidden until showHideComposeMail finds a result box.
        composeItem.setVisibility(View.INVISIBLE);
        composeItem.setOnClickListener(new Button.OnClickListener() {
      		public void onClick(View v) {
      			composerMail();
      		}
      	});
        
        labelTitle = (TextView)findViewById(R.id.tvInfo);
        
    	view = (ViewFlipper)this.findViewById(R.id.view);
    	view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	
    	// The wizard's starting box becomes the first entry of steps and the first flipper child.
    	showStartingStep();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         boolean ret = false;
        
         // The Back key does not step back through the wizard; it ends the app through
         // UIHelper.killApp and reports the key as handled.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 UIHelper.killApp(true); 
        	 ret = true;
         } else
               ret = super.onKeyDown(keyCode, event);
        
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// A language entry is added only if its code appears in supported_languages; Menu.FIRST
    	// stands for Italian and Menu.FIRST + 1 for English, the ids that onOptionsItemSelected
    	// matches.
    	String[] list = getResources().getStringArray(R.array.supported_languages);

    	for (String item : list) {
    		if (item.equals(AppDelegate.ITALIAN_LANGUAGE))
    			menu.add(Menu.NONE, Menu.FIRST, 1, R.string.Italian);
    		if (item.equals(AppDelegate.ENGLISH_LANGUAGE))
    			menu.add(Menu.NONE, Menu.FIRST + 1, 2, R.string.English);
    	}
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	String language = app.getLanguage();
    	
        switch (item.getItemId()) {
        case Menu.FIRST:
        	Logger.LogMessage("NavController", "Item selection: ITALIAN");
        	// Choosing the language already in use does nothing; any other choice must first be
        	// confirmed.
        	if (!language.equals(AppDelegate.ITALIAN_LANGUAGE))
        		confirmLanguage(AppDelegate.ITALIAN_LANGUAGE); 
        	break;
        case Menu.FIRST + 1:
        	Logger.LogMessage("NavController", "Item selection: ENGLISH");
        	if (!language.equals(AppDelegate.ENGLISH_LANGUAGE))
        		confirmLanguage(AppDelegate.ENGLISH_LANGUAGE);
        	break;
        }
        // Returns true for every item id, whether or not it was matched.
        return true;
    }
    
    private void confirmLanguage(final String language) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(NavController.this);
	    // The dialog is not cancelable, so the user must answer; only Yes calls setConfigLanguage,
	    // and No just closes the dialog.
	    builder.setMessage(R.string.confirmLanguage)
	    	   .setCancelable(false)
	    	   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    		   public void onClick(DialogInterface dialog, int id) {
	    			   app.setConfigLanguage(language);
	    		   }
	    	   })
	    	   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    		   public void onClick(DialogInterface dialog, int id) {
	    			   dialog.dismiss();
	    		   }
	    	   });
	    AlertDialog alert = builder.create();
	    alert.show();
    }
       
    /**
     * Moves forward by asking the top step controller to simulate its Next action; with no steps
     * this does nothing.
     */
    public void nextStep() {
      	StepController last;
		if ((last = lastStep()) != null) 
			last.simulateNext();
    }
    
    public void showStartingStep() {
     	StepController s = app.getWizardManager().stepControllerForStartingBox();
      	steps.add(s);
    	
    	view.addView(s);
    	
    	setInfoNewView();
    }
    
    public void nextStep(BLBox box) {
    	
    	// Both arrows are disabled first; the animated or instant flip, or the branch where no
    	// next controller exists, turns them back on.
    	prevItem.setEnabled(false);
        nextItem.setEnabled(false);
        
        StepController s = app.getWizardManager().stepControllerForNextBox();
        
        if (s != null) {
        	steps.add(s);
        	
        	// A box that canSkipStep would pass over is flipped in with zero-length animations
        	// instead of the 250 ms slide.
        	if (canSkipStep(app.getWizardManager().currentBox))
        		nextStepWithoutAnimation(s);
        	else
        		nextStepWithAnimation(s);
        }
        else { 
        	// With no next controller the step stays on screen, info is turned off, Back is
        	// restored unless at the start, and Next follows the given box's hideNextButton.
        	infoItem.setEnabled(false);
        	prevItem.setEnabled(!app.getWizardManager().isStartingStep());
        	nextItem.setEnabled(!box.hideNextButton());
        }
    }
    
    private Animation inFromRightAnimation(long durata) {
    	// Offsets are fractions of the parent's width: +1.0 to 0.0 slides the view in from one
    	// full width to the right. The other three builders mirror this for out-to-left,
    	// in-from-left and out-to-right, with durata in milliseconds.
    	Animation inFromRight = new TranslateAnimation(
    	Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
    	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    	);
    	inFromRight.setDuration(durata);
    	inFromRight.setInterpolator(new AccelerateInterpolator());
    	return inFromRight;
    	}
    	
    private Animation outToLeftAnimation(long durata) {
    	Animation outtoLeft = new TranslateAnimation(
    	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
    	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    	);
    	outtoLeft.setDuration(durata);
    	outtoLeft.setInterpolator(new AccelerateInterpolator());
    	return outtoLeft;
    	}

    	private Animation inFromLeftAnimation(long durata) {
    	Animation inFromLeft = new TranslateAnimation(
    	Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
    	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    	);
    	inFromLeft.setDuration(durata);
    	inFromLeft.setInterpolator(new AccelerateInterpolator());
    	return inFromLeft;
    	}

    	private Animation outToRightAnimation(long durata) {
    	Animation outtoRight = new TranslateAnimation(
    	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
    	Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
    	);
    	outtoRight.setDuration(durata);
    	outtoRight.setInterpolator(new AccelerateInterpolator());
    	return outtoRight;
    }

    
    public void nextStepWithAnimation(StepController step) {
    	view.setInAnimation(inFromRightAnimation(250));
    	view.setOutAnimation(outToLeftAnimation(250));
    	view.addView(step);
    	// The new step is appended as the last flipper child, and showNext moves the flipper to
    	// it.
    	view.showNext();
    	
    	prevItem.setEnabled(true);
    	
    	// Next is enabled only when the wizard is not at its last step and the new current box
    	// does not hide the button; otherwise it stays off from nextStep(BLBox).
    	if (!app.getWizardManager().isLastStep())
    		if (!app.getWizardManager().currentBox.hideNextButton())
    			nextItem.setEnabled(true);
    	
    	showHideComposeMail();

    	homeItem.setEnabled(true);
    	
    	setInfoNewView();
    }
    
    public void nextStepWithoutAnimation(StepController step) {
    	// Zero durations make the flip instant, so a skippable step passes without a visible
    	// slide.
    	view.setInAnimation(inFromRightAnimation(0));
    	view.setOutAnimation(outToLeftAnimation(0));
    	view.addView(step, 0, 0);
    	view.setBackgroundColor(Color.WHITE);
    	view.showNext();
    	
    	homeItem.setEnabled(true);
    	
    	prevItem.setEnabled(true);

    	if (!app.getWizardManager().isLastStep())
    		if (!app.getWizardManager().currentBox.hideNextButton())
    			nextItem.setEnabled(true);
    	
    	showHideComposeMail();
    	
    	setInfoNewView();
    }

    public void doPrevStep() {
        prevStep();
    }   
    
   private void prevStep() {
	   
	   StepController stepOld = lastStep();
	   
	   
	   if (stepOld != null) {
			if (canSkipStep(stepOld.getBox())) {
			}
		}
	   
	    prevItem.setEnabled(false);
        nextItem.setEnabled(false);
        
        // Wizard state is stepped back first, then the top controller is slid out of view.
        app.getWizardManager().stepBack();
        
        // After stepBack the list still holds the step being left, so lastStep returns the view to
        // remove.
        StepController step = lastStep();
        
        	view.setInAnimation(inFromLeftAnimation(250));
        	view.setOutAnimation(outToRightAnimation(250));
        	// showPrevious runs before removeView, so the flipper moves to the previous child
        	// while the top one is still attached.
        	view.showPrevious();
        	view.removeView(step);
        	steps.remove(steps.size() - 1);
        	
        // At the starting step Back, Next and Home are all disabled, but the check below can turn
        // Next back on when the starting box does not hide it.
        if (app.getWizardManager().isStartingStep()) {
        	prevItem.setEnabled(false);
            nextItem.setEnabled(false);
        	homeItem.setEnabled(false);
        }
        else
        	prevItem.setEnabled(true);
        
        if (!app.getWizardManager().currentBox.hideNextButton())
			nextItem.setEnabled(true);
        
        showHideComposeMail();
        
        // If the step now on top is one that canSkipStep passes over, prevStep runs again, so a
        // backward move lands on the nearest non-skippable step. For example, with steps A, B
        // (skippable) and C, leaving C removes C, then finds B skippable and removes it too,
        // ending on A.
        checkForPrev();
        
        // The title and info button are refreshed only when the current box is not skippable.
        if (!canSkipStep(app.getWizardManager().currentBox)) {
        	setInfoNewView();
        }
    }
    
    public void doNextStep() {
    	nextStep();
    }
    
    
    /**
     * Resets the wizard to its start, then pops every step except the first, flipping back once
     * per popped view with the 250 ms slide.
     */
    private void firstStep() {
    	app.getWizardManager().stepToStart();
    	
    	StepController step = lastStep();
    	
    	while (steps.size() > 1) {
    		StepController s = lastStep();
    		
    		view.setInAnimation(inFromLeftAnimation(250));
            view.setOutAnimation(outToRightAnimation(250));
            view.showPrevious();
            view.removeView(s);
            
            steps.remove(steps.size() - 1);
    	}
    	
    	view.removeView(step);
    	
    	if (app.getWizardManager().isStartingStep()) {
        	prevItem.setEnabled(false);
        	homeItem.setEnabled(false);
    	}
    	
    	if (!app.getWizardManager().currentBox.hideNextButton())
		    nextItem.setEnabled(true);
    	
    	showHideComposeMail();

    }

    
    public void doFirstStep() {
    	firstStep();
    	// The title and info button are refreshed after the reset, from the starting box.
    	setInfoNewView();
    }
    
    public void doShowInfo() {
    	// The Browser activity receives an info action with an empty title and url, plus the
    	// current box's caption, description, images and help text.
    	Intent i = new Intent(this, Browser.class);
    	i.putExtra("title", "");
    	i.putExtra("url", "");
    	i.putExtra("action", "info");
    	i.putExtra("box_caption", app.getWizardManager().currentBox.caption());
    	i.putExtra("box_description", app.getWizardManager().currentBox.description());
    	i.putExtra("box_iconimage", app.getWizardManager().currentBox.iconImage());
    	i.putExtra("box_layoutimage", app.getWizardManager().currentBox.layoutImage());
    	i.putExtra("box_help", app.getWizardManager().currentBox.help());
    	
    	startActivity(i);
    }
    
    public void openSite() {
    	Intent i = new Intent(this, Browser.class);
    	
    	i.putExtra("title", "ABOUT US");
    	i.putExtra("url", String.format("file:///android_asset/%s/home.html", app.getLanguage()));
    	
    	startActivity(i);
    }

    public void openSiteString(String site, boolean local) {
    	Intent i = new Intent(this, Browser.class);
    	
    	i.putExtra("title", "");
    	
    	// Local pages are resolved under the language's asset folder; otherwise site is used
    	// unchanged as the URL.
    	if (local)
    		i.putExtra("url", String.format("file:///android_asset/%s/%s", app.getLanguage(), site));
    	else
    		i.putExtra("url", site);
    	
    	startActivity(i);
    }

    
    private void setInfoNewView() {
	  
   		BLBox box = app.getWizardManager().currentBox;
   		 
    	String caption = box.caption();
    	setTitleNav(caption);
    	
    	String helpTXT = box.help();
    	// The info button is enabled only when the box has help text that Common.isEmpty does not
    	// treat as empty.
    	if (Common.isEmpty(helpTXT)) {
    		infoItem.setEnabled(false);
    	} else {
    		infoItem.setEnabled(true);
    	}
    }
    
    private void showHideComposeMail() {
    	
    	// The mail button is visible only on result boxes; INVISIBLE keeps its layout space.
    	if (app.getWizardManager().currentBox.isResult()) {
    		composeItem.setVisibility(View.VISIBLE);
    	}
    	else {
    		composeItem.setVisibility(View.INVISIBLE);
    	}

    }
    
    public void composerMail() {
    	BackgroundTask bk = new BackgroundTask(this);   	    
		bk.execute();
    }
    
    public StepController currentStepController() {
    	// Unlike lastStep, this assumes at least one step; on an empty list get(-1) throws.
    	return steps.get(steps.size() - 1);
    }
    
    /**
     * Logs the current box's visibility and value count, then, if the box can be skipped, advances
     * through nextStep().
     */
    public void checkNextStep() {
    	Logger.LogMessage("NavController",
    			String.format("currentBox.visible %d",
    		    		app.getWizardManager().currentBox.visible()));

    	Logger.LogMessage("NavController",
    			String.format("currentBox.numberOfListValues %d",
    		    		app.getWizardManager().currentBox.numberOfListValues()));
    	
    	if (canSkipStep(app.getWizardManager().currentBox))
    	{
    		Logger.LogMessage("NavController",
    				String.format("We can skip this step (boxId:%d)", app.getWizardManager().currentBox.boxId()));
    		nextStep();
    	}
    }
    
    private void setTitleNav(String title) {
        labelTitle.setText(title);
    }
    
    private StepController lastStep() {
    	return (steps.size() > 0 ? steps.get(steps.size() - 1) : null);
    }
    
    /**
     * Any one of three rules marks the box skippable, and later rules cannot clear it. For
     * example, a selection box with visible() == 2 and one list value is skipped by the second
     * rule, and a selection box with three values but none visible is skipped by the third rule
     * whatever its visible() value.
     */
    public boolean canSkipStep(BLBox box) {
    	boolean skip = false;
    	
    	int allValues = box.numberOfListValues();
    	int visibleValues = box.numberOfVisibleListValues();
    	
		Logger.LogMessage("NavController",
				String.format("List Values for box %d - All:%d Visible:%d",
					box.boxId(), allValues, visibleValues));

		// 1: always hidden
		if (box.visible() == 1) {
    		skip = true;
    		Logger.LogMessage("NavController", "We skip because the box has BLBoxVisibilityAlwaysHidden");
    	}
		
		// 2: visible only with multiple choice
		if (allValues <= 1 && box.isUserSelectionBox() && box.visible() == 2) {
			skip = true;
			Logger.LogMessage("NavController", "We skip because the box has 0 or 1 values, is a selection step and has BLBoxVisibilityVisibleOnlyWithMultipleChoice");
		}
		
		if (visibleValues == 0 && box.isUserSelectionBox()) {
			skip = true;
			Logger.LogMessage("NavController", "We skip because the box has 0 visible values and is a selection step");
		}
		
    	return skip;
    }
    
    /**
     * Called from prevStep, this calls prevStep again while the new top step is skippable; the
     * chain ends at a non-skippable step or when lastStep returns null.
     */
    private void checkForPrev() {
		StepController step = lastStep();

		if (step != null) { 
			if (canSkipStep(step.getBox())) {
				prevStep();
			}
		}
    }

    public void disableNextButton() {
    	nextItem.setEnabled(false);
    }
    
    	/**
    	 * Shows a progress dialog on the UI thread, builds and starts the mail intent in
    	 * doInBackground, and dismisses the dialog afterwards.
    	 */
    	private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
    	
    	public BackgroundTask(NavController activity) {
            dialog = new ProgressDialog(activity);  
        }
    	
    	/**
    	 * MODE_PRIVATE replaces any earlier file of the same name; a write failure is only logged,
    	 * and the caller still attaches the file URI.
    	 */
    	private void writeToFile(String data) {
    	    String file_name = ResultProvider.fileName(app);
    	    try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(file_name, Context.MODE_PRIVATE))) {
    	        outputStreamWriter.write(data);
    	    }
    	    catch (IOException e) {
    	        Log.e("Exception", "File write failed: " + e.toString());
    	    } 
    	}
       
                
        protected void onPreExecute() {
              dialog.setMessage(getString(R.string.attachment));
              dialog.show();
    	}
       
	    
        protected void onPostExecute(Void result) {

            if (dialog.isShowing())
               dialog.dismiss();   
         }

        protected Void doInBackground(Void... params) {
	    	final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
	        sendIntent.setType("text/html");
	        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
	        // The mail body is the mail.txt page rendered from HTML; the filled mail.html page
	        // goes into the attachment.
	        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodyEmail()));
	    	
	    	writeToFile(textMail());
	    	
	    	// ResultProvider serves the private file to the mail app, which the intent lets read it.
	    	String filename = ResultProvider.fileName(app);
	    	
	    	sendIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.parse("content://" + app.getPackageName() + ".result/" + filename));
	    	sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

	    	
			// A chooser lets the user pick the app that sends the mail.
			startActivity(Intent.createChooser(sendIntent, "Send Mail"));
	        
	        return null;
        }
    }
    
    /**
     * Returns the raw mail.txt page of the top step, or an empty string when there is no current
     * box.
     */
    public String bodyEmail() {
    	BLBox box = app.getWizardManager().currentBox;
		
		String script = "";
		
		if (box != null) {
			script = currentStepController().loadHTML("mail.txt");
		}
		
		return script;
    }

    public String textMail() {
    	BLBox box = app.getWizardManager().currentBox;
		
		String script = "";
		
		if (box != null) {
			// Each stage takes the previous stage's output, so the mail.html template is filled
			// with data, then fields, then variables, and finally embedded images.
			script = currentStepController().loadHTML("mail.html");
			script = currentStepController().placeData(script);
			script = currentStepController().placeFields(script);
			script = currentStepController().placeVariables(script);
			script = currentStepController().embeddedImages(script);
		}
		
		return script;
    }

}
