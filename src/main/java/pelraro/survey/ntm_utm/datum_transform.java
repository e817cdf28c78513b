package pelraro.survey.ntm_utm;

import android.content.Context;

import java.text.DecimalFormat;

import junit.framework.TestCase;

import org.osgeo.proj4j.CRSFactory;
import org.osgeo.proj4j.CoordinateReferenceSystem;
import org.osgeo.proj4j.CoordinateTransform;
import org.osgeo.proj4j.CoordinateTransformFactory;
import org.osgeo.proj4j.ProjCoordinate;

/**
* it will change user supplied coordinate to WGS84 or start transformation from user supplied coordinate and filter them to user specified datum.
* EASTING & NORTHING ARE ROUNDED TO THREE DECIMAL PLACES, GEOGRAPHIC COORDINATES TO NINE
*/
public class datum_transform extends TestCase {

	// Variable declaration and initialisation
	DecimalFormat df = new DecimalFormat("0.000");
	Context context;

	public datum_transform (){}
	
	
	/**
	 * bool true takes east/north as x/y and rounds to 3 places; false swaps them, giving x = north
	 * and y = east, and uses 9 places. Both CRS names must be known to proj4j, or creation throws.
	 */
	public String[] start(boolean bool, double east, double north, String wgs84, String datumCheck){
		
		if(!bool)
			df = new DecimalFormat("0.000000000");
		else
			df = new DecimalFormat("0.000");
		
		CoordinateTransformFactory ctFactory = new CoordinateTransformFactory(); // For loading coordinate transformation
		CRSFactory crsFactory = new CRSFactory();    //for loading coordinate system
		
		CoordinateReferenceSystem srcCrs = crsFactory.createFromName(wgs84); // that's how we get the identification
		CoordinateReferenceSystem destCrs = crsFactory.createFromName(datumCheck);
		
		CoordinateTransform trans = ctFactory.createTransform(srcCrs, destCrs);

		
			 
		ProjCoordinate p = new ProjCoordinate();
		ProjCoordinate p_1 = new ProjCoordinate();
		
		if(bool){
			p.x = east;
			p.y = north;
			// Depends on the text form of ProjCoordinate, "...[x y]" with a space between values;
			// firstPart[1] may still hold the closing bracket.
			String myInput = trans.transform(p, p_1) + "";
			int position = myInput.indexOf("[") + 1;
			String coordinate = myInput.substring(position);
			
			/**
	         *
	         * Create an array to hold converted float coordinates
	         */
			
	        String[] firstPart = coordinate.split(" ");
			
	        /**
	         * Round float coordinates to 3 places
	         */
	        double first = new Double(firstPart[0]);
	        // Rounds to 3 places by scaling: 123.45678 gives 123457, then 123.457.
	        double xRound = Math.round(first  * 1000);
	        firstPart[0] = xRound  / 1000 + "";
	        
	        
	        double second = new Double(firstPart[1]);
	        double yRound = Math.round(second * 1000);
	        firstPart[1] = yRound / 1000 + "";
	       
	       
	        /**
	         * Return array full of decimal place precision navinting and easting as it were
	         */
	        firstPart[0] = df.format(Double.parseDouble(firstPart[0]));
	       	firstPart[1] = df.format(Double.parseDouble(firstPart[1]));
	       	
			return firstPart;
			
		}else{
			p.x = north;
			p.y = east;
	       String myInput = trans.transform(p, p_1) +"";   
	      
	       myInput.trim();
	       int position = myInput.indexOf("[") + 1;
	       
	       myInput = myInput.substring(position);
	       String spaceIndex = myInput.substring(myInput.lastIndexOf(" "));
	       
	       /**
	        *
	        * Create an array to hold converted float coordinates
	        */
	       String[] firstPart = myInput.split(" ");
	       
	       /**
	        * Round float coordinates to 9 places
	        */
	       double first = new Double(firstPart[0]);
	       // 1e9 times a value in degrees stays well within long range, e.g. 5.123456789 gives
	       // 5123456789.
	       double xRound = Math.round(first * 1000000000);
	       firstPart[0] = xRound / 1000000000 + "";
	       
	       
	       double second = new Double(firstPart[1]);
	       double yRound = Math.round(second * 1000000000);
	       firstPart[1] = yRound / 1000000000 + "";
	       
	       /**
	        * Return array full of  decimal place precision navinting and easting as it where
	        */
	       firstPart[0] = df.format(Double.parseDouble(firstPart[0]));
		   firstPart[1] = df.format(Double.parseDouble(firstPart[1]));
		   return firstPart;
		}
	  
}



}
