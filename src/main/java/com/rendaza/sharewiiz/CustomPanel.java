package com.rendaza.sharewiiz;

import SyteRa.IGenericEventHandler;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

// Panel with a title and a content view that is expanded or collapsed by a handle button
public class CustomPanel extends RelativeLayout {
	// the view in which the expantion/contraction occurs
	View contentView = null;
	
	// the intialized contraction/expantion button that signals the view contraction/expantion
	View expandButton = null;
	
	// the top of our panel
	ViewGroup titleViewGroup = null;
	
	// indicated whether the view is contracted/expanded
	public boolean isExpanded = false;
	
	// default is no min height -- must be set or this to zero when using min height
	int minimumHeight = 0;
	
	// maximum height we'll allow for the view
	int maximumHeight;
	
	// context of the activity presenting these views
	Context context;
	
	// screen position that the expanded content may not go past; -1 when unused
	private int lowerBounds;
	
	// listen for our expand button to be clicked and contract/expand the content view
	OnExpandListener listener;	
	
	
	/************************************* Custom Panel's Constructor ************************************/
	// attach standard CustomPanel logic for view content manipulation when custom panel attached to an activity
	public CustomPanel(Context context) {
		// With no attribute set the handle id normally resolves to 0, so outside edit mode this
		// constructor ends in the IllegalArgumentException thrown by the two-argument constructor.
		this(context, null);
	}
	
	
	/*********************************** Personalized Event Handler Interface ***********************/
    /**
     * Listens for events on an ExpandablePanel starting and finishing expansion or collapsing.
     */    
    public interface OnExpandListener {    	
        // called when the user or system initiates a panel expansion or contraction
        void onExpandStateChanging( View expandButton, View titleView, boolean wasExpanded );
        
        // called when a panel is collapsed (user or system initiated)
        void onCollapse( View expandButton, View titleView );
        
        // called when a panel is expanded (user or system initiated)
        void onExpand ( View expandButton, View titleView );
    }
    
    // provides default implementation for OnExpandListener
    static class DefaultOnExpandListener implements  OnExpandListener {
        
    	// store local reference to the current instantiated panel
    	final CustomPanel panel;
    	
    	// initialize the static DefaultOnExpandListener
        DefaultOnExpandListener (CustomPanel panel) { this.panel = panel;}
        
        // EMPTY -- nothing to do on collapse
        public void onCollapse (View expandButton, View titleView){}
        
        // EMPTY -- nothing to do on expand
        public void onExpand (View expandButton, View titleView){}
        
        // EMPTY -- nothing to do before the state changes
        public void onExpandStateChanging(View expandButton, View titleView,boolean isExpanding){}
    };
    
    // event listener to trigger expand/collapse of content window.
    static class PanelToggler implements android.view.View.OnClickListener{
    	
        // the panel this toggler belongs to
        final CustomPanel panel;
        
        // initialize the event listener
        PanelToggler( CustomPanel panel) {this.panel = panel;}
        
        // expand or collapse the ExpandablePanel
        public void onClick(View v) {
            // Any exception thrown while toggling, including one from a listener callback, is
            // shown as a long toast instead of leaving the click handler.
            try{ 
            	// notify the listener that we are about to expand/contract the view
                panel.listener.onExpandStateChanging(panel.expandButton, panel.titleViewGroup, panel.isExpanded);
                
                // toggle expand/collapse
                panel.isExpanded = !panel.isExpanded;
                
                // isExpanded already holds the new state here; the listener got the old state as
                // wasExpanded just before the flip.
                if ( panel.isExpanded ) {                	
                	// expanded button image
                	((ImageButton) panel.expandButton).setImageResource(R.drawable.expander_ic_maximized);
                	
                	// set visibility of the view
                	panel.contentView.setVisibility(  View.VISIBLE );
                	
                	// change the content size
                	panel.contentView.getLayoutParams().height = panel.maximumHeight;
                	
                	// notify again the view has expanded
                	panel.listener.onExpand( panel.expandButton, panel.titleViewGroup);
                }
                else {
                	// collapsed button image
                	((ImageButton) panel.expandButton).setImageResource(R.drawable.expander_ic_minimized);                	
                	
                	// collapse the child view
                	panel.contentView.setVisibility(  View.GONE );
                	
                	// change its height
                	panel.contentView.getLayoutParams().height = panel.minimumHeight;
                	
                	// let the listener know the view has collapsed
                	panel.listener.onCollapse( panel.expandButton, panel.titleViewGroup);
                }
            } catch( Exception e ) {
            	Toast.makeText(panel.context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    
    /************************************ As per User -- more handlers ***********************/
    // specify an event handler; other than the default provided above
    public void setOnExpandListener( OnExpandListener listener) {
    	// Replaces the default no-op listener; every toggle from either the title or the handle
    	// calls this listener.
    	this.listener = listener;
    }

    // the handler gets (this panel, Boolean.TRUE) on expand and (this panel, Boolean.FALSE) on collapse
    public void setOnExpandListener(final IGenericEventHandler handler) {
    	setOnExpandListener(new DefaultOnExpandListener(this) {
    		public void onExpand(View expandButton, View titleView) { handler.OnEvent(panel, Boolean.TRUE); }
    		public void onCollapse(View expandButton, View titleView) { handler.OnEvent(panel, Boolean.FALSE); }
    	});
    }
    
    // collapse the panel if it is expanded
    public void collapsePanel(){    	
    	// Goes through performClick so the same path as a user tap runs: listener callbacks,
    	// handle image, visibility and height.
    	if (isExpanded) { expandButton.performClick();}
    }
    
    // expand the panel if it is collapsed
    public void expandPanel() {
    	// Does nothing when already expanded, so repeated calls fire no callbacks.
    	if ( !isExpanded ) { expandButton.performClick(); }
    }
    
    // when we expand the view assigned the lower valued between maximumHeight( -2 by default ) & lowerBounds 
    public void setLowerBounds(int lowerBounds){ this.lowerBounds = lowerBounds; }
    
    // return the current lower bounds
    public int getLowerBounds(){ return this.lowerBounds; }
    
    
    /********************************* OTHER View Handlers Used **************************************************/
    // the layout managers resource Id's (i.e., always set attribute in layout xml file)
    private final int expandButtonId;
    /**
     * Resource ids read from positions 0, 1 and 2 of R.styleable.CustomPanel; 0 means unset, and
     * an unset view is never looked up.
     */
    private final int contentId;	
    private final int titleId;
    
	
    // standard CustomPanel logic for view rendering functions when custom panel attached to an activity
    public CustomPanel(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	
    	// store the context
    	this.context = context;

    	// no lower bounds by default
    	lowerBounds = -1;
    	    
        // define the onExpandListener
        this.listener = new DefaultOnExpandListener (this);
 
        // specialized attribute definations in declaration file
        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.CustomPanel, 0,0);
        
        // set the defined minimum height of the window
        minimumHeight = a.getDimensionPixelSize( R.styleable.CustomPanel_cpMinHeight, 0);

        // set our maximum height; same as WRAP CONTENT by default
        maximumHeight = a.getDimensionPixelSize( R.styleable.CustomPanel_cpMaxHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
                
        // setup our handle and content views
        // if the handle button attribute was set, then use its resource id as the handle; else use the provided value of 0
        expandButtonId = a.getResourceId(R.styleable.CustomPanel_cpHandle, 0);

        // if the handle button was not found or defined, then throw exception
        if ( expandButtonId == 0 && !this.isInEditMode()){
    		// Edit mode is exempt so the layout editor can still render the panel without a
    		// handle.
    		throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
    	}

    	
        //get view resource so we can initialize the content and the title
        contentId = a.getResourceId(R.styleable.CustomPanel_cpContent, 0);
        // Content and title may be left unset (0); their views then stay null after inflation.
        titleId = a.getResourceId(R.styleable.CustomPanel_cpTitle, 0);

        
        // release resources
        a.recycle();
    }
    
    // get our child content displayed within the custom panel
    public View getContents() {
    	// Null until onFinishInflate has found the content view.
    	return this.contentView;
    }
    
    // Add the content to the existing view
    public void addContent( View child, LayoutParams layoutParams) {
    	((RelativeLayout) this.contentView).addView(child, layoutParams);
    }
    
    
    
    /**
     * The framework automatically calls onFinishInflate when an XMLlayout has been fully inflated. Because we know that all
     * of our children have now been created, we can locate the components that form the panel. We register a click handler to toggle the panel.
     */
    @Override protected void onFinishInflate() {
		// Children exist only after inflation finishes, so the ids can be resolved here and not in
		// the constructor.
		super.onFinishInflate();
        
        // If the handle id is unset or not found, no other view is located and no click handler is
        // attached.
        if ( this.expandButtonId != 0 ) this.expandButton = findViewById( this.expandButtonId );
       
        // if the content was defined, set our custom panel's contents
        if (this.expandButton != null){
	        if ( this.contentId != 0 ) this.contentView = findViewById( this.contentId );	        
	        if ( this.titleId != 0 ) this.titleViewGroup = (ViewGroup) findViewById( this.titleId );

	        // set the event handlers for button onclick listener
            if ( this.titleViewGroup != null ) this.titleViewGroup.setOnClickListener( new PanelToggler(this) );
            // Title (when set) and handle each get a toggler, but both flip the same panel flag, so
            // tapping either one toggles the panel.
            this.expandButton.setOnClickListener( new PanelToggler(this) );
            
            
	        // set the expand and collapse button images
	        if ( this.isExpanded ) { 	        	
		        // expanded button image	
	        	((ImageButton)this.expandButton).setImageResource(R.drawable.expander_ic_maximized);
	        }
	        else {	      
		        // collapsed button image	        	
	        	((ImageButton)this.expandButton).setImageResource(R.drawable.expander_ic_minimized);
	        }	        
        }        
    }

    /**
     * If Lowerbounds are set ( i.e., not -1 ) we set the maxHeight to be the lesser value 
     * 				when compared to the space left above lowerBounds or the maximumHeight before.
     */
    @Override public void onWindowFocusChanged( boolean hasWindowFocus){
    	
    	// our focus has changed, relayout CPanel as required for configuration change, etc.
    	super.onWindowFocusChanged(hasWindowFocus);
    	
        // The panel itself is reset to WRAP_CONTENT on every focus change; only the content view's
        // height is set explicitly.
        ViewGroup.LayoutParams params = getLayoutParams();        	        
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;  	        	    

		// -1 means no lower bound; the maximum height then falls back to WRAP_CONTENT.
		if ( this.lowerBounds != -1){     	     
			// get the current position of the title view 
			int[] location = new int[2];
			// location[1] is the screen y of the title's top edge.
			this.titleViewGroup.getLocationOnScreen( location);

			// Example: lowerBounds 1200, title top at 300, title height 100 gives 1200 - 300 - 100
			// = 800. The result is negative when the title sits below the bound.
			int availableHeight = 
				// space between the title view and the lower bounds
					this.lowerBounds - location[1] 
        			
        			// subtract title view height
        			- (titleViewGroup.getBottom() - titleViewGroup.getTop());

			// shrink the max height to the available space, or use it when no max height is set
			if ( this.maximumHeight > availableHeight || this.maximumHeight <= 0 ){	
				  // maximumHeight is overwritten, so a shrunk value is kept on later focus
				  // changes; WRAP_CONTENT (-2) counts as unset and is replaced too.
				  this.maximumHeight = availableHeight;
			}
		}    		    		    	
		else {
			// set the maximum height to wrap content
			this.maximumHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		// now ensure minimum height is non negative
		if ( this.minimumHeight < 0 ){	
			// Runs on focus gain and loss alike, so heights are reapplied each time the window
			// focus changes.
			this.minimumHeight = 0;
		}
		
		// with no content view (content unset or handle not found) there is no height to update
		if ( this.contentView == null ) return;

		// now update our main length attribute		
        if ( this.isExpanded ){
    		// set our contenView height properties
    		this.contentView.getLayoutParams().height = this.maximumHeight;
    		
    		// show the content view
    		this.contentView.setVisibility( View.VISIBLE );            		    					
    	}
    	else {
    		// set our contenView height properties
    		this.contentView.getLayoutParams().height = this.minimumHeight;
    		
    		// hide the content view
    		this.contentView.setVisibility( View.GONE );            		    					
    	}           					
    }
}
