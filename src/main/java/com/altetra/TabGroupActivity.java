package com.altetra;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ViewAnimator;

import java.util.Stack;

/**
 * Group Activity of a TabActivity.
 */
public abstract class TabGroupActivity extends ActivityGroup
{
    /**
     * Ids of the hosted children, root at the bottom and the shown one on top; stack order matches
     * the order of views added to mAnimator.
     */
    private Stack mIds;
    private LocalActivityManager mLocalActivityManager;
    /**
     * Grows on every start and never goes back, so ids stay unique within the group: group id g
     * gives g0, g1, g2.
     */
    private int mSerial;
    private Class<?> clazz;
    private String id;
    private ViewAnimator mAnimator;
    public TabGroupActivity group;
    
    private TabActivity main;
    
    public void onBackPressed() { 
    	backPressed(); 
    }
    
    public TabActivity getMain() {
		return main;
	}

	public void setMain(TabActivity main) {
		this.main = main;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mLocalActivityManager = getLocalActivityManager();
        // setClazz and setId must be called before this runs, or the root intent and its id are
        // built from nulls. The root screen gets the group's extras.
        Intent intent = new Intent(this, clazz).putExtras(getIntent());
        setContentView(R.layout.generic_view);
        // mIds and mAnimator must exist before startActivity below, which pushes to one and adds a
        // view to the other.
        mIds = new Stack();
        mAnimator =  (ViewAnimator)findViewById(R.id.animator);
        startActivity(intent);
        
        main = (TabActivity) getParent(); // Get the Parent Tab Activity
        group = this; // Register our own object, this can be used in child activities.
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Default behavior of a back key, may be overridden
     */
    public void backPressed(int toPop) { 
        
        int length = mIds.size();
    
        // When only the root is left, back asks whether to exit instead of popping.
        if(length > 1) {
            String id = null;
            
            // toPop must stay below the stack size, since each pass peeks the next entry and an
            // empty stack throws EmptyStackException.
            for(int index = 0; index < toPop; index++) {
                String current = mIds.pop().toString();
                id = mIds.peek().toString();
                
                Window w = mLocalActivityManager.destroyActivity(current, true); 
                
                View window = w.getDecorView();
                mAnimator.removeView(window); 
            }
            // The new top is started again under its existing id, so no entry is pushed.
            Intent intent = new Intent(TabGroupActivity.this, mLocalActivityManager.getActivity(id).getClass());
            restartActivity(id, intent);
        } else {
        	/* If there is no more child activity, ask the user
        	 * for confirmation before exiting the app.
        	 */
        	showConfirmDialogToExit();
        }
        
    }
    
    /* 
     * Pops a single activity.
     */ 
    public void backPressed() { 
        backPressed(1);
    }
    
    /*
     * This function helps to reset the current Activity Group
     * while click on current tab.
     */
    public void resetGroup() {
        int length = mIds.size();
        
        if(length > 1) {
            String id = null;
            
            // Pops all but the root, so a stack of 4 takes 3 pops.
            for(int index = 0; index < (length-1); index++) {
                id = mIds.pop().toString();
                
                Window w = mLocalActivityManager.destroyActivity(id, true); 
                
                View window = w.getDecorView();
                mAnimator.removeView(window); 
            }
            id = mIds.peek().toString(); // remaining root element
            Intent intent = new Intent(TabGroupActivity.this, mLocalActivityManager.getActivity(id).getClass());
            restartActivity(id, intent);
        } else {
            // You are here because activity stack has only one elements.
        }
    }
    
    private void restartActivity(String id, Intent intent)
    {
        Window window = mLocalActivityManager.startActivity(id, intent);
        View view = window.getDecorView();
        // Views are added in push order, so the top id's view sits at index size - 1.
        int current = mIds.size() - 1;
        mAnimator.setDisplayedChild(current);
        mAnimator.bringChildToFront(view);
    }

    @Override
    public void startActivity(Intent intent)
    {
        // Implicit intents go to the system; explicit ones are hosted inside this group
        if(intent.getAction() != null && intent.getComponent() == null)
        {
            super.startActivity(intent);
            return;
        }
        // The id is the group id followed by the serial number.
        String id = this.id + mSerial++;
        mIds.push(id);
        Window window = mLocalActivityManager.startActivity(id, intent);
        View view = window.getDecorView();
        mAnimator.addView(view);
        int current = mIds.size() - 1;
        mAnimator.setDisplayedChild(current);
        mAnimator.bringChildToFront(view);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the search key so it does nothing inside the group.
        if((keyCode == KeyEvent.KEYCODE_SEARCH)){
            // Nothing to do for the search button.
            return true;
        }
        return (super.onKeyDown(keyCode, event));
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public void showConfirmDialogToExit() {
        // The parent tab activity is used as the dialog context when this group is embedded in it;
        // a group started on its own (from a notification) has a window of its own.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getParent() != null ? getParent() : this); 
        
        String msg = String.format(getString(R.string.msg_app_will_exit), getString(R.string.applicationName));
        alertbox.setMessage(msg); 
          
        alertbox.setPositiveButton("Yes",new DialogInterface.OnClickListener() {  
   
             public void onClick(DialogInterface arg0, int arg1) {  
                // Yes finishes only this group activity.
                TabGroupActivity.this.finish();
             }  
         }); 
    
         alertbox.setNegativeButton("No",new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface arg0, int arg1) {  
                 // do nothing if user trying to exit the app.
             }  
         });  
         alertbox.show(); 
    }
}
