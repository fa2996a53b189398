/*
 * Checked exception that carries a short title alongside its description, which is also the
 * exception message.
 */
package com.Sd.Card.Eraser.exception;

public class DetailedException extends Exception {
	String detail;
	String title;
	
	public DetailedException(String title,String description){
		super(description);
		this.detail = description;
		this.title = title;
	}
	
	
	public String getTitle() {
		return title;
	}
	
	public String getDetail() {
		return detail;
	}
}
