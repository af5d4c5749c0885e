package com.zenrevo.coltellinosvizzero.library;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WizardManager {
	private AppDelegate app = null;  

	public ArrayList<BLBox> boxes;				// An array of boxes available in the wizard.
	public ArrayList<HistoryElement> history;	// An array of HistoryElement		

	public BLBox startingBox;					
	public BLBox currentBox;	
		
	public WizardManager() {
		app = AppDelegate.getAppDelegate();
		
		boxes = new ArrayList<BLBox>();
		history = new ArrayList<HistoryElement>();
		
		startingBox = null;
		currentBox = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		
		boxes.clear();
		history.clear();
		
		boxes = null;
		history = null;
		
		super.finalize();
	}	
	
	// Loads all the boxes found in the database.
	// Order is irrelevant.
    public void loadBoxes() {
        if(app != null) {
        	// Query
        	String query = "select * from Boxes";
        	ArrayList<Object> list = app.listQuery(query, null);
        	
            // Iterate through all the rows
        	for(Object o : list) {
                HashMap<String,Object> d = (HashMap<String,Object>)o;
                BLBox b = new BLBox(d);
                // Boxes are appended, so loading twice duplicates them.
                boxes.add(b);
            }	            
        	
        	Logger.LogMessage("WizardManager", String.format("loadBoxes: %d", list.size()));        
        }
    }    
    
    // Loads all the values of the lists
    public void loadListValues() {
    	if(app!= null) {
			// Ordering by BoxId, ListOrder and Value makes each box receive its values in
			// ListOrder sequence.
			String query = "select * from ListValues order by BoxId, ListOrder, Value";
			ArrayList<Object> list = app.listQuery(query, null);
			
            // Iterate through all the rows
        	for(Object o : list) {
                HashMap<String,Object> d = (HashMap<String,Object>)o;
                BLBox b = boxWithId((String)d.get("BoxId"));
                if(b != null) {
                	b.addListValue(new BLListValue(d));
                }
            }	            
					
        	Logger.LogMessage("WizardManager", String.format("loadListValues: %d", list.size()));
    	}
    }    
    
	// Loads all the links found in the database.
    public void loadLinks() {
    	if(app!= null) {
			String query = "select * from LinkExpressions";
			ArrayList<Object> list = app.listQuery(query, null);
			
            // Iterate through all the rows
        	for(Object o : list) {
                HashMap<String,Object> d = (HashMap<String,Object>)o;
                BLBox b = boxWithId((String)d.get("BoxId"));
                if(b != null) {
                	b.addLink(new BLLink(d));
                }
            }	            
					
        	Logger.LogMessage("WizardManager", String.format("loadLinks: %d", list.size()));
    	}
    }    	

    // Loads all the CalcExpressions
    public void loadCalcExpressions() {
    	if(app!= null) {
			String query = "select * from CalcExpressions";
			ArrayList<Object> list = app.listQuery(query, null);
			
            // Iterate through all the rows
        	for(Object o : list) {
                HashMap<String,Object> d = (HashMap<String,Object>)o;
                BLBox b = boxWithId((String)d.get("BoxId"));
                if(b != null) {
                	b.addCalc(new BLCalc(d));
                }
            }	            			
        	
        	Logger.LogMessage("WizardManager", String.format("loadCalcExpressions: %d", list.size()));            
		}
    }        

	// Returns the box with an empty parentBox. If more than one starting boxes exist,
	// the first one will be taken. If no starting box exists, null is returned.
    private BLBox findStartingBox() {
    	for(BLBox b : boxes) {
    		// The first parentless box in load order is used.
    		if(!b.hasParent()) {
    			return b;
    		}
    	}
    	return null;
    }    
    
    // Loads the boxes, links and calc expressions of the Wizard from local database.
    public void load() {
    	// Boxes must be loaded before links and calc expressions, since those attach to boxes by
    	// BoxId and rows without a matching box are skipped.
    	loadBoxes();
    	loadLinks();
    	loadCalcExpressions();
    	
    	startingBox = findStartingBox();
    	if(startingBox == null) {
    		Logger.LogMessage("WizardManager", "load: Starting box not found!");    		    		
    	} else {
    		Logger.LogMessage("WizardManager", String.format("load: Starting box with ID:%d", startingBox.boxId()));    		    		    		
    	}
    }
    
    // Returns the BLBox whose identifier is equal to uid
    private BLBox boxWithId(String uid) {
        for(BLBox b : boxes) {
        	if(b.hasId(uid)) {
        		return b;
        	}
        }
    	return null;
    }  
	
    /* Sets up the controller for a given box.
    	Returns the step controller associated to the box.
    	It also keeps track of the current box.
    */
    public StepController stepControllerForBox(BLBox box) {
    	// Step controller
    	StepController step = new StepController(app.getNavContext());  
    	step.setBox(box);
 	    	
    	// List values    
    	loadListValuesForBox(box);
    	
    	// History
    	HistoryElement he = new HistoryElement();
    	// Stores currentBox, not the box argument, so callers must set currentBox first, as
    	// stepControllerForStartingBox and stepControllerForNextBox do.
    	he.box = currentBox;
    	he.userChoice = null;
    	
    	// Clone the user variables from the previous box
    	HistoryElement lastHistoryElement = lastHistory();
    	if(lastHistoryElement != null) {
    	 	// ArrayList.clone is shallow: the new step gets its own list, but the UserVariable
    	 	// objects are shared with the previous step.
    	 	he.userVariables =  (ArrayList<UserVariable>) (lastHistoryElement.userVariables).clone();    		    		
    	}
    	
    	history.add(he);
    	
    	return step;
    }  
    
    public StepController stepControllerForStartingBox() {
    	currentBox = startingBox;
    	return stepControllerForBox(startingBox);
    }

	// Returns the last HistoryElement (or null if history doesn't have any element)
	private HistoryElement lastHistory()
	{
		HistoryElement he = null;
		
		if(history.size() > 0) {
			he = history.get(history.size()-1);
		}
		
		return he;
	}	
	
    // Removes the last HistoryElement available in the history
    private void removeLastHistory() 
    {
    	HistoryElement he = lastHistory();
    	if(he != null) {
    		history.remove(he);
    	}
    }
    
    // Add a user choice
    public void addUserChoice(UserChoice uc)
    {
    	for(String s : uc.selectedValues) {
    		Logger.LogMessage("WizardManager", String.format("addUserChoice: Adding UserChoice with sqlField:%s selectedValue:%s", uc.sqlField, s));    		    		
    	}
    	
    	HistoryElement he = lastHistory();
    	if(he != null) {
    		// Replaces any choice already recorded for the current step; with an empty history the
    		// choice is dropped.
    		he.userChoice = uc;  
    	}
    }
    
	// Returns the last UserChoice available in the history (or null if no element is available).
	public UserChoice lastUserChoice()
	{
		HistoryElement he = lastHistory();
		if(he != null) {
			return he.userChoice;
		}
		return null;
	}	    
	
	// Returns the boxes whose parentBoxId matches the boxId of the given box
	public ArrayList<BLBox> boxesWithParent(BLBox box)
	{
		ArrayList<BLBox> children = new ArrayList<BLBox>();
		for(BLBox b : boxes) {
			// Compares ids with ==, the same matching rule boxHasChildren uses.
			if(b.parentBoxId() == box.boxId()) {
				children.add(b);
				
				Logger.LogMessage("WizardManager", String.format("boxesWithParent: Added box %d which has parent %d", b.boxId(), b.parentBoxId()));
			}
		}
		return children;
	}

	   
	// Return the box that is linked according to a given user choice.
    public BLBox boxWithUserChoice(UserChoice uc) {
        BLBox foundBox = null;
        
        if(currentBox != null) {
        	// Children boxes of current box
        	ArrayList<BLBox> childrenBoxes = boxesWithParent(currentBox);
        	Logger.LogMessage("WizardManager", "boxWithUserChoice: Checking which one are linkable through user choices");
        	
        	// Look for a link that matches a user choice
        	for(BLBox b : childrenBoxes) {
	        	// No break, so when several children match, the last one in list order wins.
	        	if(b.isLinkableWithUserChoice(uc)) {
	        		foundBox = b;
	        	}
        	}
        }
        return foundBox;
    }
    
	// Looks for the last box whose conditional expression is verified.
    public BLBox boxWithHistory(ArrayList<HistoryElement> history)
    {
    	BLBox foundBox = null;
    	
    	if(currentBox != null) {
    		// Children boxes of current box
    		ArrayList<BLBox> childrenBoxes = boxesWithParent(currentBox);
    		Logger.LogMessage("WizardManager", "boxWithHistory: Checking which one are linkable through history");            

    		// Look for a link that matches the history
	        for(BLBox b : childrenBoxes) {
	        	// No break, so when several children match, the last one in list order wins.
	        	if(b.isLinkableWithHistory(history)) {
	        		foundBox = b;
	        	}
	        }
    	}
        return foundBox;
    }  
    
    
    // Returns the StepController object for the next box (based on the history)
    public StepController stepControllerForNextBox() {
    	BLBox b;

    	// Requires currentBox to be set; it is read here before any check.
    	Logger.LogMessage("WizardManager", String.format("Looking for the next box starting from ID:%d", currentBox.boxId()));        	
    	    	
    	// Conditional expressions
    	b = boxWithHistory(history);
    	StepController controller;

    	if(b != null) {
    		Logger.LogMessage("WizardManager", String.format("Found Box with ID %d for the next step.", b.boxId()));                	
    		    	    		
    		currentBox = b;
        	controller = stepControllerForBox(b);
    	} else {
       		Logger.LogException("WizardManager", "No box found for the next step.");                    		
       		app.showError("No box found for the next step. Please check the project in the designer. Make sure that the previous step is linked to something and that the conditional links are actually checking on a field that has been chosen by the user.");
       		// currentBox stays on the current step, so the user can change the choice and go on.
       		controller = null;
    	}
    	
    	return controller;
    }
    
    // Returns true if currentBox is also the starting box
    public boolean isStartingStep() {
    	return currentBox.equals(startingBox);    	
    }
    
    // Steps back in the history.
    public void stepBack() {
    	Logger.LogMessage("WizardManager", "stepBack(): History size before removal: " + history.size());
    	// The first history entry is always kept, so stepping back never empties the history.
    	if(history.size() > 1) {
			// Remove the current entry from the history (in case user choice has happened in the meantime)
    		removeLastHistory();
    		
    		// Get the last step and restore the current box
    		HistoryElement he = lastHistory();
    		// The new last entry records the box that was current when it was created.
    		currentBox = he.box;
    		    		
    		// Reset the variables for this last step
    		he.removeUserVariables();
    	}
    } 
    
    // Returns true if the given box has children, otherwise false (doesn't count filtered boxes) 
    public boolean boxHasChildren(BLBox box) {
    	boolean bFound = false;
 		
     	for(BLBox b : boxes) {
			if(b.parentBoxId() == box.boxId()) {
				bFound = true;
		        break;
			}
     	}
     	
     	return bFound;
    }

    // Returns the values of the first product matching the user choices made so far.
    public ArrayList<Object> productValues() {
    	// step 1: use products table to return products values.
    	String query = "select * from Products where ";
    	boolean bFound = false;
    	for(HistoryElement he : history) {
    		// Pick the user choice for the current step.
    		UserChoice uc = he.userChoice;
    		
    		// check if the current choice is not null or either an unbound is involved in the query 
    		if( (uc != null) && (!Common.isEmpty(uc.sqlField)) && (!uc.unbound) ) {
    			bFound = true;
    			// Group the alternatives of this choice so they combine correctly with the other choices
    			query = query + "(";
    			// Construct the where clause for the current user choice
    			for (String selectedValue: uc.selectedValues) {
    				// The marker "<null>" stands for a missing value and becomes an IS NULL test
    				// instead of an equality.
    				if(selectedValue.equals("<null>")) {
    					query = query + String.format("%s is null or ", uc.sqlField);
    				} else {
    					// Single quotes inside the value are doubled so it stays one SQL string
    					// literal; the field name itself is inserted as is.
    					query = query + String.format("%s = '%s' or ", uc.sqlField, selectedValue.replace("'", "''"));
    				}
    			}
    			
    			// remove the last part of query
    			query = query.substring(0, query.length()-3);
    			query = query + ") and ";
    		}  
    	}
    	
    	// remove the last part of query
    	if(history.size() != 0 && bFound)
     		query = query.substring(0, query.length()-4);
    	else
    		query = query.substring(0, query.length()-6);

    	
		query = query + " limit 1";
		Logger.LogMessage("WizardManager", "productValues: Query: " + query);
    	

    	// execute the query        
    	ArrayList<Object> sqlValues = app.listQuery(query, null);
		Logger.LogMessage("WizardManager", String.format("productValues: Loaded %d rows of values. ", sqlValues.size()));
    	
    	return sqlValues;
    }

    // Loads the list values of the given box.
    public void loadListValuesForBox(BLBox b)
    {    	
    	// Clear all the values in the list (since the list may need to be updated due to a previous user selection)
    	b.removeAllListValues();
    	
    	// step 1: use products table to return products values.
        if(!Common.isEmpty(b.sqlField())) {
        	boolean bFound = false;
        	// The same filter as productValues, but only the distinct values of this box's field
        	// are listed, so each step offers only values still possible after earlier choices.
        	String query = String.format("select distinct %s from Products where ", b.sqlField());
        	for(HistoryElement he : history) {
        		// Pick the user choice for the current step.
        		UserChoice uc = he.userChoice;	
        		
        		// check if the current choice is not null or either an unbound is involved in the query 
        		if( (uc != null) && (!TextUtils.isEmpty(uc.sqlField)) && (!uc.unbound) ) {
        			bFound = true;
        			// Group the alternatives of this choice so they combine correctly with the other choices
        			query = query + "(";
        			// Construct the where clause for the current user choice
        			for (String selectedValue: uc.selectedValues) {
        				if(selectedValue.equals("<null>")) {
        					query = query + String.format("%s is null or ", uc.sqlField);
        				} else {
        					query = query + String.format("%s = '%s' or ", uc.sqlField, selectedValue.replace("'", "''"));
        				}
        			}
        			
        			// remove the last part of query
        			query = query.substring(0, query.length()-3);
        			query = query + ") and ";
        		}  
        	}
        	
        	// remove the last part of query
        	if(history.size() != 0 && bFound)
        		query = query.substring(0, query.length()-4);
        	else
        		query = query.substring(0, query.length()-6);
                	
    		query = query + String.format(" order by %s", b.sqlField());
			Logger.LogMessage("WizardManager", "loadListValuesForBox: Query: " + query);
	    	
    		// execute the query    
        	ArrayList<Object> sqlListValues = app.listQuery(query, null);
    		
    	
			// Iterate through all the rows
			for(Object o : sqlListValues) {
				// Create a BLListValue with the parsed value
				HashMap<String, Object> sqlD = new HashMap<String, Object>();
				HashMap<String,Object> d = (HashMap<String,Object>)o;
				// The row holds only the selected column, so it is copied under the key "Value"
				// that BLListValue reads.
				sqlD.put("Value", d.get(b.sqlField()));
				
				// Add the value to the box's listValues
				b.addListValue(new BLListValue(sqlD));
			}   
	    	
			Logger.LogMessage("WizardManager", String.format("loadListValuesForBox: Query: %d", sqlListValues.size()));
        }
        
    	// step 2: use list values to see if there's any caption and url to assign to the above loaded values.
		String query = String.format("select * from ListValues where BoxId = %d order by ListOrder, Value", b.boxId());
		Logger.LogMessage("WizardManager", String.format("loadListValuesForBox: Query: %s", query));
    	
		ArrayList<Object> sqlListValues = app.listQuery(query, null);    	    	

		
		// Iterate through all the rows
		for(Object o : sqlListValues) {
			// Create a BLListValue with the parsed value
			HashMap<String,Object> d = (HashMap<String,Object>)o;	
			
			// Get the value
			String value = (String)d.get("Value");
			// Turns "<null>" into an empty string so it can match the value of a null field from
			// the products query.
			if(value.equals("<null>"))
				value = "";
			
			// Get the url
			String url = (String)d.get("URL");
			if(url == null)
				url = "";
			
			// See if there is already a list value with the given value
			BLListValue lv = null;
			// Without an SQL field, a row with a URL never merges into an existing value; it is
			// added as its own entry.
			if(url.equals("") || !Common.isEmpty(b.sqlField())) {
				lv = b.listValueForValue(value);
			}
				
			if(lv != null) {
				// Now you can add captions and urls to an already existing list value (resulting from SQL field), or you can update the new list values <null>
				lv.setData(d);
			} else {
				// If the current box has a SQL field, the created list values cannot be added to the box since it would doubly up.
				if(Common.isEmpty(b.sqlField())) {
					// Add the value to the box's listValues
					b.addListValue(new BLListValue(d));
				}
			}
		}
				
		Logger.LogMessage("WizardManager", String.format("loadListValuesForBox: Loaded %d list values with captions.", sqlListValues.size()));
    }
    
    public void addUserVariable(UserVariable uv)
	{
		Logger.LogMessage("WizardManager", String.format("addUserVariable: Adding UserVariable with name:%s value:%s", uv.name, uv.value));
    	
		// Set the user variable only in the current step. If you modify an entryin an earlier step, the follow up steps won't be automatically updated.
		HistoryElement he = lastHistory();
    	if(he != null) {
    		he.addUserVariable(uv);
    	}
	}
	
    // Return true if this step doesn't have children, otherwise false
    public boolean isLastStep() {
    	return !boxHasChildren(currentBox);    	
    }
    
    // Steps back to the first entry of the history
    public void stepToStart() {
    	if(history.size() > 1) {		
    		while(history.size() > 1) {    		
    			// Remove the current entry from the history
    			removeLastHistory();
    		
    			// Get the last entry for new current box
    			HistoryElement he = lastHistory();
        		// Only the first entry is left; as in stepBack, its user variables are reset.
        		currentBox = he.box;    		
        		he.removeUserVariables();
    		}
    	}
    }    
    
    // Returns the value of an user variable, searching from the oldest history element
    public String userVariableValueWithName(String name)
    {
    	// Searches from the oldest step, so an earlier step's value wins over later ones with the
    	// same name; returns "" rather than null when none is found.
    	for(HistoryElement he : history) {
    		ArrayList<UserVariable> vars = he.userVariables;
    		for(UserVariable uv : vars) {
    			if(uv.name.equals(name)) {
    				return uv.value;
    			}
    		}
    	}
    	return "";
    }    
}
