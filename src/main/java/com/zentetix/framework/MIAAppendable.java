package com.zentetix.framework;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <p>custom {@link Appendable} implementation that allows 
 * us to append to the given file specified in the class</p>
 */
public class MIAAppendable implements Appendable{

	private File tmpJson;
	private FileWriter writer;
	
	public MIAAppendable(){
		// Every instance uses the same file name in the cache tmp directory. FileWriter starts it
		// empty, replacing earlier content.
		tmpJson = new File(PathManager.getInstance(null).getCacheTmpDir(),"tmpJson");
		try {
			tmpJson.createNewFile();
			writer = new FileWriter(tmpJson);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public Appendable append(char c) throws IOException {
	
		writer.append(c);
		
		return this;
	}

	@Override
	public Appendable append(CharSequence c) throws IOException {

		writer.append(c);
		
		return this;
	}

	@Override
	public Appendable append(CharSequence csq, int start, int end)throws IOException {
		
		writer.append(csq,start,end);
		
		return this;
	}

	
	/**
	 * This can run only once per instance. The file reference and writer are cleared afterwards,
	 * so later appends fail.
	 */
	public String dataToString(){
		
		String ret ="";
		try {
			
			//write buffered data to the file before reading it back
			if(writer!=null){
				// Flushing first makes sure the buffered characters are in the file before it is
				// read back.
				writer.flush();
			}
			ret=Utils.fileToString(tmpJson);
			
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch(Error er){
			throw er;
		}finally{
			tmpJson=null;
			
			try{
				
				writer.flush();
				writer.close();
				writer=null;
				
				System.gc();
			}catch(Exception e){}
			
		}
		
		return ret;
	}

	
	
}
