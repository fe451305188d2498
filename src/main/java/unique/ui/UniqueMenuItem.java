/*
 * Holds one menu tree entry: its title, shown as the node text, its type code, and the action
 * command used to run and find it.
 */
package unique.ui;

final class UniqueMenuItem{
	
	private String title;
	private String type;
	private String action;
	
	public UniqueMenuItem(String menuTitle,String menuType,String menuAction){
	  title=menuTitle;
	  type=menuType;
	  action=menuAction;
	}
	
	public String getActionCommand(){
	  return action;
	}

	@Override
	public String toString(){
	  return title;
	}
	
	public String getType(){
	  return type;
	}
}
