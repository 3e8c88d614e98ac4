/*
 * Asks a SOAP service for the file names in a remote folder and turns the entries not yet present
 * on the device into download URLs. Both listing methods send the same six-property GetAppsData
 * request; they differ only in how entries are filtered. listRemoteNames drops names whose stem is
 * an installed package. listRemoteDownloads drops names whose stem already exists in the local
 * folder for the current AppConfig category. Each call also stores the activity and its package
 * manager in fields. The call blocks the calling thread, and any failure yields an empty list.
 */
package com.norrolin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.dalvitra.fancykeyboard.AppConfig;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint({"DefaultLocale"})
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ThemeDownloader
{
  Activity hostActivity;
  PackageManager packageManager;
  
  // Reports whether a package is installed; a NameNotFoundException from the lookup means it is
  // not, so the method returns false.
  public static boolean isPackageInstalled(String packageName, Context context)
  {
    try
    {
      context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return true;
    }
    catch (PackageManager.NameNotFoundException e) {}
    return false;
  }
  
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  public ArrayList<String> listRemoteNames(Activity activity, String tokenId, String folderName)
  {
    // a fragment that detached before its task ran passes no activity
    if (activity == null) {
      return new ArrayList<>();
    }
    this.packageManager = activity.getPackageManager();
    this.hostActivity = activity;
    ArrayList<String> result = new ArrayList<>();
    int i = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Lifts StrictMode limits for this thread, so the blocking network call below is not
      // rejected on the thread that runs it.
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
    String url = ServerConfig.serviceUrl;
    // Properties are added in the order UserId, Password, PackageId, FolderName, CallActionName,
    // TokenId; CallActionName "name" asks the service for file names.
    SoapObject request = new SoapObject("GetAppsData", "GetAppsData");
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
    PropertyInfo property = new PropertyInfo();
    property.setName("UserId");
    property.setValue(ServerConfig.userId);
    request.addProperty(property);
    property = new PropertyInfo();
    property.setName("Password");
    property.setValue(ServerConfig.password);
    request.addProperty(property);
    property = new PropertyInfo();
    property.setName("PackageId");
    property.setValue(ServerConfig.packageId);
    request.addProperty(property);
    property = new PropertyInfo();
    property.setName("FolderName");
    property.setValue(folderName);
    request.addProperty(property);
    property = new PropertyInfo();
    property.setName("CallActionName");
    property.setValue("name");
    request.addProperty(property);
    property = new PropertyInfo();
    property.setName("TokenId");
    property.setValue(tokenId);
    request.addProperty(property);
    envelope.setOutputSoapObject(request);
    envelope.dotNet = true;
    HttpTransportSE transport = new HttpTransportSE(url);
    // Transport failures are only printed; the envelope then holds no response, and the read below
    // fails into one of the catch blocks.
    try
    {
      transport.call("GetAppsData/GetAppsData", envelope);
    }
    catch (SocketTimeoutException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
    }
    try
    {
      // Each property of the response is one entry name from the requested folder.
      SoapObject response = (SoapObject)envelope.getResponse();
      String[] names = new String[response.getPropertyCount()];
      while (i < response.getPropertyCount())
      {
        names[i] = response.getProperty(i).toString();
        // entries are package names with an extension; skip those already installed
        if (!isPackageInstalled(names[i].substring(0, names[i].lastIndexOf(".")), hostActivity))
        {
          names[i] = response.getProperty(i).toString();
          // For tokenId "t1", folder "Sticker" and name "a.png" this yields adminBaseUrl +
          // themePath + "t1/Sticker/a.png".
          result.add(ServerConfig.adminBaseUrl + ServerConfig.themePath + tokenId + '/' + folderName + '/' + names[i]);
        }
        i += 1;
      }
    }
    catch (SoapFault e)
    {
      // Any failure, including a name with no dot partway through the loop, discards entries
      // already collected and returns an empty list.
      result = new ArrayList<>();
    }
    catch (NullPointerException e)
    {
      Log.e("main", "null pointer " + e);
      result = new ArrayList<>();
    }
    catch (Exception e)
    {
      result = new ArrayList<>();
    }
    return result;
  }
  
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  public ArrayList<DownloadItem> listRemoteDownloads(Activity activity, String tokenId, String zipFolderName, String thumbFolderName)
  {
    // Fills the same fields as listRemoteNames, but this method has no null check on the activity.
    this.packageManager = activity.getPackageManager();
    this.hostActivity = activity;
    ArrayList<DownloadItem> result = new ArrayList<>();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
    String url = ServerConfig.serviceUrl;
    SoapObject request = new SoapObject("GetAppsData", "GetAppsData");
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
    PropertyInfo property = new PropertyInfo();
    property.setName("UserId");
    property.setValue(ServerConfig.userId);
    request.addProperty(property);
    property = new PropertyInfo();
    property.setName("Password");
    property.setValue(ServerConfig.password);
    request.addProperty(property);
    property = new PropertyInfo();
    property.setName("PackageId");
    property.setValue(ServerConfig.packageId);
    request.addProperty(property);
    property = new PropertyInfo();
    property.setName("FolderName");
    // The listing comes from the thumbnail folder; each zip URL is derived from a thumbnail name.
    property.setValue(thumbFolderName);
    request.addProperty(property);
    property = new PropertyInfo();
    property.setName("CallActionName");
    property.setValue("name");
    request.addProperty(property);
    property = new PropertyInfo();
    property.setName("TokenId");
    property.setValue(tokenId);
    request.addProperty(property);
    envelope.setOutputSoapObject(request);
    envelope.dotNet = true;
    HttpTransportSE transport = new HttpTransportSE(url);
    try
    {
      transport.call("GetAppsData/GetAppsData", envelope);
    }
    catch (SocketTimeoutException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
    }
    try
    {
      SoapObject response = (SoapObject)envelope.getResponse();
      String[] names = new String[response.getPropertyCount()];
      int i = 0;
      while (i < response.getPropertyCount())
      {
        names[i] = response.getProperty(i).toString();
        // Takes the text between the last '/' and the last '.', so "pack/cat.png" gives "cat";
        // entries whose stem is already stored locally are skipped.
        if (!existsInLocalFolder(names[i].substring(names[i].lastIndexOf("/") + 1, names[i].lastIndexOf("."))))
        {
          names[i] = response.getProperty(i).toString();
          String thumbUrl = ServerConfig.adminBaseUrl + ServerConfig.themePath + tokenId + '/' + thumbFolderName + '/' + names[i];
          // Swaps the extension, so "cat.png" becomes "cat.zip" under zipFolderName with the same
          // token and themePath prefix.
          String zipName = names[i].substring(0, names[i].lastIndexOf(".")) + ".zip";
          result.add(new DownloadItem(thumbUrl, ServerConfig.adminBaseUrl + ServerConfig.themePath + tokenId + '/' + zipFolderName + '/' + zipName));
        }
        i += 1;
      }
    }
    catch (SoapFault e)
    {
      // As above, one failing entry empties the whole result.
      result = new ArrayList<>();
    }
    catch (NullPointerException e)
    {
      Log.e("main", "null pointer " + e);
      result = new ArrayList<>();
    }
    catch (Exception e)
    {
      result = new ArrayList<>();
    }
    return result;
  }
  
  // The match is exact on a whole file name in the chosen folder, so a stored file matches only if
  // its name equals the stem given.
  public boolean existsInLocalFolder(String name)
  {
    // the folder depends on the type of content currently being downloaded
    String folder;
    // "sticker" selects AppConfig.stickersPath and "gif" selects AppConfig.gifPath; any other
    // category leaves the folder null.
    if (AppConfig.defaultCategory.equals("sticker")) {
      folder = AppConfig.stickersPath;
    } else if (AppConfig.defaultCategory.equals("gif")) {
      folder = AppConfig.gifPath;
    } else {
      folder = null;
    }
    File dir = new File(folder);
    // Creating a missing folder means the listing below runs against an existing directory.
    if (!dir.exists()) {
      dir.mkdirs();
    }
    String[] files = dir.list();
    boolean found = false;
    for (String file : files)
    {
      if (file.equals(name)) {
        found = true;
      }
    }
    return found;
  }
}
