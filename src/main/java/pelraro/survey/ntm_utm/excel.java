package pelraro.survey.ntm_utm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class excel {

	private HSSFWorkbook workbook;
	private HSSFSheet sheet;
	private HSSFRow rowhead;
	private HSSFCellStyle cellstyle;
	
	public excel(){}
	
	/**
	 * Must be called before row() or cell(); each call starts a new workbook and drops the old
	 * one.
	 */
	public void initialise(String coordinate){
		
		workbook = new HSSFWorkbook();
		sheet = workbook.createSheet(coordinate);
		cellstyle = workbook.createCellStyle();
	}
	
	public void row(int index){
		// cell() writes to the row made by the latest call here.
		rowhead = sheet.createRow(index);
	}
	
	public void cell(String x, int index){
		HSSFCell cellhead = rowhead.createCell(index);
		cellhead.setCellValue(x);
		cellhead.setCellStyle(cellstyle);
		// Width is in 1/256ths of a character, so 3500 is about 13 characters.
		sheet.setColumnWidth(index, 3500);
	}
	
	public String save(File name){ 
        FileOutputStream fileOut;
		try {
			// The stream is closed after the write; any failure gives "Not saved" with no reason.
			fileOut = new FileOutputStream(name);
	  		workbook.write(fileOut);
	  		fileOut.close();
	  		return "saved";
		} catch (Exception e) {}
		return "Not saved";
	}
	
	
	public String[] read(File name){

		// Holds newline-joined columns 1, 2 and 3; they stay empty if anything fails.
		String[] readVal = {"", "", ""};
		
		StringBuilder descX = new StringBuilder();
		StringBuilder descY = new StringBuilder();
		StringBuilder descZ = new StringBuilder();
		
		
		try {
            FileInputStream inp = new FileInputStream(name);
           
            HSSFWorkbook wb = new HSSFWorkbook(inp);
            HSSFSheet sheet = wb.getSheetAt(0);
            
            int counterstep = -1;
            
            // separator placed between cell values of one row
            String buff = "ACMEDEMUPDATEDEMSACME";
            
            Iterator<Row> rows=sheet.iterator();
        	while(rows.hasNext()) {
              counterstep++;
        	  Row row=rows.next();
        	  Iterator<Cell> cells=row.cellIterator();
        	  
        	  String x = "";
        	  while(cells.hasNext()) {
        	    Cell cell=cells.next();
        	    String valueSet = cell.toString() + buff;
        	    x = x + valueSet;
        	  }
        	  
        	  // Removes the trailing marker; a row with no cells is skipped.
        	  if (x.isEmpty()) continue;
        	  x = x.substring(0, x.lastIndexOf(buff));
        	  
        	  // -1 keeps empty cells, so a row of blank cells still has a first value.
        	  String[] mainX = x.split(buff, -1);
        	  
        	  descX.append(mainX[0] + "\n");
        	  // A one-cell row gives an empty y.
        	  descY.append((mainX.length > 1 ? mainX[1] : "") + "\n");
        	  
        	  // Third column is optional; a row without it gives an empty line, so descZ keeps
        	  // row alignment with descX.
        	  if(mainX.length > 2)
        		  descZ.append(mainX[2] + "\n");
        	  else
        		  descZ.append("\n");
        	  
        	}
        	  
        	inp.close();
          
        	readVal[0] = descX.toString();
        	readVal[1] = descY.toString();
        	readVal[2] = descZ.toString();
        	  
		} catch (Exception e) {}
		
		
		return readVal;
	}
}
