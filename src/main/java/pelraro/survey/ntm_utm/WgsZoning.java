/*
 * Gives the UTM zone number and hemisphere letter for a longitude and latitude as two strings;
 * each call overwrites and returns the same array.
 */
package pelraro.survey.ntm_utm;

public class WgsZoning
{
	int Zone;
	char Letter;
	String[] result = {"",""};
	public String[] get(double lon, double lat)
	{
		// A longitude of 10 gives floor(1.67 + 31) = 32.
		Zone = (int) Math.floor(lon / 6 + 31);
		if (lat < 0)
		{
			Letter = 'S';
		}
		else
		{
			Letter = 'N';
		}

		result[0] = new StringBuffer ().append("").append(Zone).toString();
		result[1] = new StringBuffer ().append("").append(Letter).toString();

		return result;
	}
}
