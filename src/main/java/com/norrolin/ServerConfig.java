/*
 * Holds mutable static strings used by ThemeDownloader. They give the SOAP service login, the
 * package id, and the parts from which download URLs are joined: adminBaseUrl, then themePath, a
 * token id and a folder name. Being public and non-final, any code can change them at runtime.
 */
package com.norrolin;

public class ServerConfig
{
  public static String serviceUrl = "http://apps.service-host.example/AppDataAccessService.asmx?WSDL";
  public static String userId = "account@service-host.example";
  public static String password = "YOUR_PASSWORD";
  public static String adminBaseUrl = "http://apps.service-host.example/admin/apps/";
  public static String themePath = "wavy.livekeyboard.wavykeyboard/";
  public static String packageId = "wavy.livekeyboard.wavykeyboard";
  public static String gifFolder = "Gif";
  public static String gifThumbFolder = "GifThumb";
  public static String stickerFolder = "Sticker";
  public static String stickerThumbFolder = "StickerThumb";
  public static String onlineThemesFolder = "OnlineThemesData";
  public static String recommendedFolder = "Recommanded";
}
