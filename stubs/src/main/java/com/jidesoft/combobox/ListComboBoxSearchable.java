/* Stand-in for JIDE's commercial com.jidesoft.combobox.ListComboBoxSearchable (no registry serves
 * it): installs type-ahead search (jide-oss ListSearchable) on the list a ListComboBox pops up. */
package com.jidesoft.combobox;

public class ListComboBoxSearchable {

	public ListComboBoxSearchable(ListComboBox comboBox) {
		comboBox.searchable = true;
	}
}
