/*
 * Converts longitude and latitude in decimal degrees to UTM easting, northing, zone and hemisphere
 * letter using closed-form transverse Mercator series. get overwrites the fields and the results
 * array and returns that same array, so a caller that keeps an earlier result sees it change on
 * the next call.
 */
package pelraro.survey.ntm_utm;

import java.text.DecimalFormat;

public class DegUtm {



    double Northing, Easting;
    char UTMLETTER;
    char Letter;
    int Zone;
    String [] results=new String[]{"","","",""};

    DecimalFormat df=new DecimalFormat("0.000");


    public String[] get(double lon, double lat)
    {
        // Six-degree zones counted from 180°W. For example, lon 3.5 gives floor(0.583+31)=31. lon
        // 180 would give 61; it belongs to zone 60.
        Zone = Math.min(60, (int)(Math.floor(lon/6+31)));
        if(lat< -72)
            Letter='C';
        else if(lat< -64)
            Letter='D';
        else if(lat< -56)
            Letter='E';
        else if(lat< -48)
            Letter='F';
        else if(lat< -40)
            Letter='G';
        else if(lat< -32)
            Letter='H';
        else if(lat< -24)
            Letter='J';
        else if(lat< -16)
            Letter='K';
        else if(lat< -8)
            Letter='L';
        else if(lat< 0)
            Letter='M';
        else if(lat< 8)
            Letter='N';
        else if(lat< 16)
            Letter='P';
        else if(lat< 24)
            Letter='Q';
        else if(lat< 32)
            Letter='R';
        else if(lat< 40)
            Letter='S';
        else if(lat< 48)
            Letter='T';
        else if(lat< 56)
            Letter='U';
        else if(lat< 64)
            Letter='V';
        else if(lat< 72)
            Letter='W';
        else
            Letter='X';
        // The central meridian is 6*Zone - 183 degrees, so zone 31 centres on 3°.
        // 0.5*ln((1+B)/(1-B)) is atanh of B = cos(lat)·sin(dlon), scaled by 0.9996 and shifted by
        // 500000. With lon 3 and lat 0, B is 0 and the easting is 500000.
        Easting=0.5*Math.log((1+Math.cos(lat*Math.PI/180)*Math.sin(lon*Math.PI/180-(6*Zone-183)*Math.PI/180))/(1-Math.cos(lat*Math.PI/180)*Math.sin(lon*Math.PI/180-(6*Zone -183)*Math.PI/180)))*0.9996*6399593.62/Math.pow((1+Math.pow(0.0820944379, 2)*Math.pow(Math.cos(lat*Math.PI/180), 2)), 0.5)*(1+ Math.pow(0.0820944379,2)/2*Math.pow((0.5*Math.log((1+Math.cos(lat*Math.PI/180)*Math.sin(lon*Math.PI/180-(6*Zone -183)*Math.PI/180))/(1-Math.cos(lat*Math.PI/180)*Math.sin(lon*Math.PI/180-(6*Zone -183)*Math.PI/180)))),2)*Math.pow(Math.cos(lat*Math.PI/180),2)/3)+500000;
        Easting=Math.round(Easting*100)*0.01;
        // The first term vanishes on the central meridian, and the second depends on latitude
        // alone. 0.003369748371 is half of 0.006739496742, the square of 0.0820944379 above. With
        // lon 3 and lat 0, the northing is 0.
        Northing = (Math.atan(Math.tan(lat*Math.PI/180)/Math.cos(lon*Math.PI/180-(6*Zone -183)*Math.PI/180))-lat*Math.PI/180)*0.9996*6399593.625/Math.sqrt(1+0.006739496742*Math.pow(Math.cos(lat*Math.PI/180),2))*(1+0.003369748371*Math.pow((0.5*Math.log((1+Math.cos(lat*Math.PI/180)*Math.sin(lon*Math.PI/180-(6*Zone -183)*Math.PI/180))/(1-Math.cos(lat*Math.PI/180)*Math.sin(lon*Math.PI/180-(6*Zone -183)*Math.PI/180)))),2)*Math.pow(Math.cos(lat*Math.PI/180),2))+0.9996*6399593.625*(lat*Math.PI/180-0.005054622556*(lat*Math.PI/180+Math.sin(2*lat*Math.PI/180)/2)+4.258201531e-05*(3*(lat*Math.PI/180+Math.sin(2*lat*Math.PI/180)/2)+Math.sin(2*lat*Math.PI/180)*Math.pow(Math.cos(lat*Math.PI/180),2))/4-1.674057895e-07*(5*(3*(lat*Math.PI/180+Math.sin(2*lat*Math.PI/180)/2)+Math.sin(2*lat*Math.PI/180)*Math.pow(Math.cos(lat*Math.PI/180),2))/4+Math.sin(2*lat*Math.PI/180)*Math.pow(Math.cos(lat*Math.PI/180),2)*Math.pow(Math.cos(lat*Math.PI/180),2))/3);
        // Bands C to M lie in the southern hemisphere and get the false northing
        if(Letter<='M')
        {
            UTMLETTER='S';
            Northing+=10000000;
            // Rounding to hundredths happens only in this branch, so northern values reach the
            // formatter unrounded.
            Northing=Math.round(Northing*100)*0.01;
        }
        if(Letter>'M')
            UTMLETTER='N';
        results[0]=df.format(Easting);
        results[1]=df.format(Northing);
        results[2]=""+Zone;
        results[3]=""+UTMLETTER;

        return results;
    }


}
