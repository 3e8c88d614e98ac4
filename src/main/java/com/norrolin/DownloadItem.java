package com.norrolin;

public class DownloadItem
{
  public static String fallbackCode;
  public String localPath;
  public String remoteUrl;
  
  public DownloadItem(String remoteUrl, String localPath)
  {
    this.remoteUrl = remoteUrl;
    this.localPath = localPath;
  }
  
  static
  {
    fallbackCode = "4564";
  }
}
