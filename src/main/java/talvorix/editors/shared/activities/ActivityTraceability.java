/*
 * Two screens that each only inflate a fixed layout; the purchase variant is a nested static
 * activity class.
 */
package talvorix.editors.shared.activities;

import android.os.Bundle;

import res.LayoutIds;

/**
 * Placeholder screen for traceability.
 */
public class ActivityTraceability extends androidx.appcompat.app.AppCompatActivity{
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No extras are read and no action bar or menu is set up; everything shown comes from the
		// layout.
		setContentView(LayoutIds.activityTraceability);	
	}

    
    /**
     * Placeholder purchase screen for traceability.
     */
    public static class ActivityTraceabilityPurchase extends androidx.appcompat.app.AppCompatActivity{
    	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(LayoutIds.activityTraceabilityPurchase);	
		}
    }

}
