package com.zaldeRia.base;

/**
 * Display settings for one widget, serialised by toString.
 */
public class WidgetUnit {
	private String widgetName;
	/**
	 * -1 means the font size was never set, which is how the no-argument constructor leaves it.
	 */
	private float fontSize=-1;
	private int widgetId;
	private int mainAccentuateColor;
	private	int accentuateColor;
	private int standardColor;
	private int backgroundColor;
	private int transparency;
	
	
	public WidgetUnit()
	{
		
	}
	public WidgetUnit(String widgetName,int widgetId,int mainAccentuateColor,int accentuateColor,int standardColor, int backgroundColor,int transparency,float fontSize)
	{
		this.widgetName = widgetName;
		this.widgetId = widgetId;
		this.mainAccentuateColor = mainAccentuateColor;
		this.accentuateColor = accentuateColor;
		this.standardColor = standardColor;
		this.backgroundColor = backgroundColor;
		this.transparency = transparency;
		this.fontSize = fontSize;
	}
	/**
	 * Serializes the widget settings as '#'-separated values
	 */
	@Override
	public String toString()
	{
		// Eight fields, each followed by '#', the last included, e.g. "w#5#1#2#3#4#100#12.0#". A
		// '#' inside widgetName adds an extra field.
		return widgetName+"#"+String.valueOf(widgetId)+"#" +mainAccentuateColor+"#" +accentuateColor +"#"+standardColor+"#"+backgroundColor+"#"+transparency+"#"+fontSize+"#";
	}
	/**
	 * @return the widgetName
	 */
	public String getWidgetName() {
		// Returns "" for null here, but toString uses the raw field, so a null name is written as
		// "null".
		return widgetName==null?"":widgetName;
	}
	/**
	 * @return the fontSize
	 */
	public float getFontSize() {
		return fontSize;
	}
	/**
	 * @param fontSize the fontSize to set
	 */
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
	/**
	 * @return the widgetId
	 */
	public int getWidgetId() {
		return widgetId;
	}
	/**
	 * @return the mainAccentuateColor
	 */
	public int getMainAccentuateColor() {
		return mainAccentuateColor;
	}
	/**
	 * @return the accentuateColor
	 */
	public int getAccentuateColor() {
		return accentuateColor;
	}
	/**
	 * @return the standardColor
	 */
	public int getStandardColor() {
		return standardColor;
	}
	/**
	 * @return the backgroundColor
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}
	/**
	 * @return the transparency
	 */
	public int getTransparency() {
		return transparency;
	}
	/**
	 * @param widgetName the widgetName to set
	 */
	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}
	/**
	 * @param widgetId the widgetId to set
	 */
	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}
	/**
	 * @param mainAccentuateColor the mainAccentuateColor to set
	 */
	public void setMainAccentuateColor(int mainAccentuateColor) {
		this.mainAccentuateColor = mainAccentuateColor;
	}
	/**
	 * @param accentuateColor the accentuateColor to set
	 */
	public void setAccentuateColor(int accentuateColor) {
		this.accentuateColor = accentuateColor;
	}
	/**
	 * @param standardColor the standardColor to set
	 */
	public void setStandardColor(int standardColor) {
		this.standardColor = standardColor;
	}
	/**
	 * @param backgroundColor the backgroundColor to set
	 */
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	/**
	 * @param transparency the transparency to set
	 */
	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}
}
