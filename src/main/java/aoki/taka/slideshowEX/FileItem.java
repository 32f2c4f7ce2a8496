/*
 * Pairs a display label with an icon number and an optional value; toString returns the label.
 */
package aoki.taka.slideshowEX;

public class FileItem {
	
	public  String text;
	public  int icon;
	public  String value;
	
	public FileItem(String text,Integer icon){
		this.text = text;
		// Passing a null icon throws NullPointerException when it is unboxed here.
		this.icon = icon; 
	}
	
	public FileItem(String text,Integer icon,String value){
		this.text = text;
		this.icon = icon; 
		this.value = value;
	}
	
	public String toString(){
		return text;
	}
}
