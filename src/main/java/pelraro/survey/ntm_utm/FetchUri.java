/*
 * Downloads a web page on a worker thread, turns it into plain text and merges the entries found
 * in it into the shared list Const.webSavedList. getDataFromWeb starts PageDownloader, which
 * passes the text to DataParser through the stringText field. DataParser hands each entry to
 * getWebData, with the entry's 1-based position in weblength. getWebData compares the entry with
 * the saved entry at the same position, counted from the end of the list. It adds or replaces the
 * entry through WriteWebSavedListFile, which rewrites the list file and posts the entry to the
 * handlers.
 */
package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FetchUri 
{
	private Handler handler;
	private Handler handlerActivity = null;
	private object webStore;
	/**
	 * 1-based position of the entry being merged; DataParser sets it before each getWebData call.
	 */
	private int weblength = 0;
	private String stringText;
	private Activity activity;
	
	public FetchUri(Activity mActivity,Handler mhandler)
	{
		handler = mhandler;
		activity = mActivity;
		webStore = new object(activity);
	}
	/**
	 * A sort of -1 inserts msg at the front; any other value is a 1-based position counted from
	 * the end, so with 3 saved entries sort 1 replaces index 2. The whole list is then saved to
	 * notificationSavedList.txt in the app's files directory.
	 */
	public void WriteWebSavedListFile(int sort, String msg) 
	{
    	File file = new File(activity.getFilesDir(), "notificationSavedList.txt");
    	if(sort == -1)
    	{
    		Const.webSavedList.add(0,msg);
    	}
    	else
    	{
    		Const.webSavedList.set((Const.webSavedList.size()-sort), msg);
    	}
    	webStore.saveWebFile(file);
		sentToHandler(msg);
    }
	private void sentToHandler(String msg) 
	{
    	RECEIVE(handler,1,msg);
    	if(handlerActivity != null)
		{
    		RECEIVE(handlerActivity,1,msg);
		}
	}
	public void getDataFromWeb(String jsonUrl)
	{
		StringBuilder builder = new StringBuilder();
		new PageDownloader(jsonUrl,builder).start();
	}
	class PageDownloader extends Thread
	{
		private final String jsonUrl;
		private final StringBuilder builder;
		@Override
		public void run() 
		{
			try
			{
				HttpURLConnection con = null;
				try 
				{
					URL url = new URL(jsonUrl);
					con = (HttpURLConnection) url.openConnection();
					int status = con.getResponseCode();

					if (status != HttpURLConnection.HTTP_OK) 
					{
						// Any status but 200 skips the reading; the catch below logs it, and
						// parsing still runs on the empty builder, which holds no marker and so
						// changes nothing.
						throw new IOException(new StringBuffer().append("Invalid response from server: ").append(status).toString());
					}

					BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String line;
					while ((line = rd.readLine()) != null)
					{
						builder.append(new StringBuffer().append(line).append("\n").toString());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (con != null)
					{
						con.disconnect();
					}
				}
				stringText = Html.fromHtml(builder.toString()).toString();
				startParsing();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		PageDownloader(String string,StringBuilder builder)
		{
			this.jsonUrl = string;
			this.builder = builder;
		}
	}
	
	private void startParsing() 
	{
		new DataParser().start();	
	}
	class DataParser extends Thread
	{
		@Override
		public void run() 
		{
			try
			{
				if(stringText.contains("VOTACPROJSECTION"))
				{
					// Only the text after the first marker is used; if nothing follows the marker,
					// text[1] throws and the empty catch ends parsing without a message.
					String[] text = stringText.split("VOTACPROJSECTION");
					if(text[1].contains("VLONNDENCLASSINZXYZRTVLONN"))
					{
						String[] texts = text[1].split("VLONNDENCLASSINZXYZRTVLONN");
						for(int i=0;i<texts.length;i++)
						{
							weblength += 1;
							getWebData(texts[i].trim());
						}
						// It is reset so the next download starts counting again.
						weblength = 0;
					}
					else
					{
						weblength = 1;
						getWebData(text[1].trim());
						weblength = 0;
					}
				}		
			}
			catch(Exception e)
			{}
		}
	}
	private void getWebData(String data)
	{
		try
		{	
			// A position beyond the list's size is a new entry: with 3 saved entries, position 4
			// is inserted at the front, the list grows to 4, and position 5 is new as well.
			if(weblength > Const.webSavedList.size())
			{
				data = attachDate(data);
				WriteWebSavedListFile(-1,data.trim());
			}
			else
			{
				String savedEntry = Const.webSavedList.get(Const.webSavedList.size()-weblength);
				String[] savedParts = savedEntry.split("VLONNDENDIVINZXYZRTVLONN");
				
				String[] splitString = data.split("VLONNDENDIVINZXYZRTVLONN");
				
				// Entries match on the part before the divider; an entry whose first part matches
				// is left as it is, whatever follows.
				if(splitString[0].trim().equals(savedParts[0].trim()))
				{}
				else
				{
					data = attachDate(data);
					// Only an entry marked "Update" replaces the saved entry in place; any other
					// changed entry is added at the front.
					if(splitString[1].trim().equals("Update"))
					{
						WriteWebSavedListFile(weblength,data.trim());
					}
					else
					{
						WriteWebSavedListFile(-1,data.trim());
					}
				}
			}
		}
		catch(Exception e)
		{
			TOAST(2,e.getMessage());
		}
	}
	/**
	 * Appends a newline, the divider marker, a newline and the current UTC time as hour, minutes,
	 * AM/PM, day, month name and year.
	 */
	private String attachDate(String data) 
	{
		SimpleDateFormat dateFormater = new SimpleDateFormat("h:mm a dd MMMM yyyy");
		dateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date presentDate= Calendar.getInstance().getTime();

		String PresentDatetopass =dateFormater.format(presentDate);

		data =new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(data).append("\n").toString()).append("VLONNDENDIVINZXYZRTVLONN").toString()).append("\n").toString()+PresentDatetopass;

		return data;
	}
	/**
	 * The message what-code is the given what, and the text is stored under the key "RECEIVE".
	 */
	private void RECEIVE(Handler hand,int what,String msg)
	{
		Message m = hand.obtainMessage(what);
		Bundle b = new Bundle ();
		b.putString ( "RECEIVE",msg);
		m.setData (b);
		hand.sendMessage(m);
	}
	private void TOAST(int what,String msg)
	{
		Message m = handler.obtainMessage(what);
		Bundle b = new Bundle ();
		b.putString ( "TOAST",msg);
		m.setData (b);
		handler.sendMessage(m);
	}
}
