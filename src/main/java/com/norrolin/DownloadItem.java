/*
 * Pairs a thumbnail URL with a zip URL for one remote entry. The static fallbackCode is set once,
 * when the class loads.
 */
package com.norrolin;

public class DownloadItem
{
  public static String fallbackCode;
  public String zipUrl;
  public String thumbUrl;
  
  public DownloadItem(String thumbUrl, String zipUrl)
  {
    this.thumbUrl = thumbUrl;
    this.zipUrl = zipUrl;
  }
  
  static
  {
    fallbackCode = "4564";
  }
}
