package com.norrolin;

public class DownloadItem
{
  public static String fallbackCode;
  public String zipUrl;
  public String remoteUrl;
  
  public DownloadItem(String remoteUrl, String zipUrl)
  {
    this.remoteUrl = remoteUrl;
    this.zipUrl = zipUrl;
  }
  
  static
  {
    fallbackCode = "4564";
  }
}
