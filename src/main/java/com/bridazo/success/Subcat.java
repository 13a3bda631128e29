/*
 * Maps the lowercase subcategory strings used in intents and stories to constants; fromString
 * matches case-insensitively and returns ARTICLE for null or unknown text.
 */
package com.bridazo.success;

public enum Subcat {
	ARTICLE("article"),
	AUDIO("audio"),
	VIDEO("video"),
	BOOK("book");
	
    private String text;

    Subcat(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public static Subcat fromString(String text) {
        if (text != null) {
          for (Subcat b : Subcat.values()) {
            if (text.equalsIgnoreCase(b.text)) {
              return b;
            }
          }
        }
        return Subcat.ARTICLE; // return default subcat value of ARTICLE
      }    	
}
