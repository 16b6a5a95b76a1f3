/*
 * Contact entry holding an id, display name, head image string and index letter; its natural order
 * groups entries by that letter, so a sorted list keeps each letter's entries together.
 */
package ren.ebang.model;

public class Friend implements Comparable<Friend>{
	private String id;
	private String userName;
	private String userHeadSculpture;
	private String firstLetter;
	public Friend(){}
	/**
	 * Parameter order is id, head image, name, letter, which differs from the field order, so
	 * swapping the two middle strings still compiles.
	 */
	public Friend(String id, String userHeadSculpture, String userName, String firstLetter){
		this.id = id;		this.userName = userName;
		this.userHeadSculpture = userHeadSculpture;	this.firstLetter = firstLetter;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserHeadSculpture() {
		return userHeadSculpture;
	}
	public void setUserHeadSculpture(String userHeadSculpture) {
		this.userHeadSculpture = userHeadSculpture;
	}
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	
	
	
	@Override
	public String toString() {
		return "Friend [id=" + id + ", userName=" + userName
				+ ", userHeadSculpture=" + userHeadSculpture
				+ ", firstLetter=" + firstLetter + "]";
	}
	/**
	 * Trace: this "#" against "@" fails the equality test and both -1 tests, then matches this
	 * equals "#" and returns 1; "B" against "A" falls through to String.compareTo and returns 1.
	 */
	@Override
	public int compareTo(Friend another) {
		// "@" sorts before every other letter and "#" after every other letter; other letters use
		// plain String order, and equal letters compare as 0. A null firstLetter throws
		// NullPointerException.
		return getFirstLetter().equals(another.getFirstLetter()) ? 0 : (getFirstLetter().equals("@") || another.getFirstLetter().equals("#")) ? -1:(getFirstLetter().equals("#") || another.getFirstLetter().equals("@") ? 1:getFirstLetter().compareTo(another.getFirstLetter()));
	}
	
	
}
