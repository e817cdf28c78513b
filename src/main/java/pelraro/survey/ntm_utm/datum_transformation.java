package pelraro.survey.ntm_utm;

import java.text.DecimalFormat;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * it will change user supplied coordinate to WGS84 or start transformation from user supplied coordinate and filter them to user specified datum 
 * THREE DECIMAL PLACES FOR EASTING & NORTHING, EIGHT FOR GEOGRAPHIC COORDINATES
 */
public class datum_transformation {

	
	public datum_transformation (){}
	
	
	/**
	 * bool false rounds and prints 3 places, bool true 9 places but prints only 8. Input order is
	 * always x = east, y = north.
	 */
	public String[] start(boolean bool, double east, double north, String wgs84, String datumCheck){
		
		CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();
		CRSFactory crsFactory = new CRSFactory(); 
		
		CoordinateReferenceSystem srcCrs = crsFactory.createFromName(wgs84);
		CoordinateReferenceSystem destCrs = crsFactory.createFromName(datumCheck);
		
		CoordinateTransform trans = ctFactory.createTransform(srcCrs, destCrs);

		 ProjCoordinate p = new ProjCoordinate();
		 ProjCoordinate p_1 = new ProjCoordinate();
		
			
			p.x = east;
			p.y = north;
			// Parses the string form of the result, so any change in how ProjCoordinate prints
			// breaks the split below.
			String myInput = trans.transform(p, p_1) + "";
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
	         * Return array full of decimal place precision navinting and easting as it were
	         */
	        
	        if(!bool){
		        /**
		         * Round float coordinates to 3 places
		         */
		        double first = new Double(firstPart[0]);
		        // Scales, rounds and divides, e.g. 500000.12345 gives 500000123, then 500000.123.
		        double xRound = Math.round(first  * 1000);
		        firstPart[0] = xRound  / 1000 + "";
		        
		        
		        double second = new Double(firstPart[1]);
		        double yRound = Math.round(second * 1000);
		        firstPart[1] = yRound / 1000 + "";
		        
		        DecimalFormat decimal = new DecimalFormat("0.000");
		        firstPart[0] = decimal.format(Double.parseDouble(firstPart[0]));
		       	firstPart[1] = decimal.format(Double.parseDouble(firstPart[1]));
	        }else{
	        	/**
		         * Round float coordinates to 9 places
		         */
	        	double first = new Double(firstPart[0]);
	        	double xRound = Math.round(first * 1000000000);
	        	firstPart[0] = xRound / 1000000000 + "";
	        	
	        	
	        	double second = new Double(firstPart[1]);
	        	double yRound = Math.round(second * 1000000000);
	        	firstPart[1] = yRound / 1000000000 + "";
	        	
	        // Eight places, so the 9-place rounding above only matters when it carries into the
	        // 8th digit.
	        DecimalFormat decimal = new DecimalFormat("0.00000000");
	        firstPart[0] = decimal.format(Double.parseDouble(firstPart[0]));
	       	firstPart[1] = decimal.format(Double.parseDouble(firstPart[1]));
	        }
			return firstPart;
	  
}

}
