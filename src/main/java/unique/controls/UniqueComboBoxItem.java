package unique.controls;

/**
 * One combo entry: the value is what is compared with and sent to the server, the description is
 * what the list shows and searches (through toString).
 */
class UniqueComboBoxItem {
	private String value;
	private String description;

	/**
	 * Neither argument is checked; a null description makes toString return null.
	 */
	UniqueComboBoxItem(String value, String description) {
		this.value = value;
		this.description = description;
	}

	String getValue() {
		return value;
	}

	public String toString() {
		return description;
	}
}
