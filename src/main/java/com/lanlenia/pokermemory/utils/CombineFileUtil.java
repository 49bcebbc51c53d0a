/*
 * Splits a packed .tm file into a text part, which is returned, and a trailing image part, which
 * is written to a .jpg in the cache directory under the same base name. The packed layout is a
 * 4-byte big-endian length, then that many text bytes, then the image bytes up to the end.
 */
package com.lanlenia.pokermemory.utils;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.MemoryApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CombineFileUtil {

    public static String unCombineFile(String fileName, boolean isLocal){
        String content = null;
        try{
            InputStream in;
            if (isLocal){
                File file = new File(GlobalVars.positionCachePath+fileName + ".tm");
                in = new FileInputStream(file);
            }else{
                in = MemoryApplication.instance.getApplicationContext().getAssets().open(
                        "position/"+ fileName + ".tm");
            }
            // The buffer is sized from available(), and the loop fills it until it is full or the
            // stream ends.
            byte[] data = new byte[in.available()];
            // A read error goes to the catch below, so the text stays null.
            int read, offset = 0;
            while(offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1){
                offset += read;
            }
            // the first 4 bytes hold the length of the text part that follows
            byte[] sizeInfoByte = new byte[4];
            System.arraycopy(data, 0, sizeInfoByte, 0, 4);
            // Example: a 1000-byte file whose header is 00 00 01 02 gives length 258, so bytes 4
            // to 261 become the text and the remaining 738 bytes the image.
            int length = byteArrayToInt(sizeInfoByte);
            byte[] contentByte = new byte[length];
            System.arraycopy(data, 4, contentByte, 0, length);
            // Decodes the text with the platform default charset.
            content = new String(contentByte);
            byte[] imageByte = new byte[data.length-length-4];
            System.arraycopy(data, length+4, imageByte, 0, data.length-length-4);
            createFileWithByte(imageByte, fileName);
            in.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        return content;
    }

    public static int byteArrayToInt(byte[] b) {
        // Masking each byte with 0xFF stops negative bytes from sign-extending before the shifts;
        // b[0] is the most significant byte.
        return   b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    public static void createFileWithByte(byte[] bytes, String fileName){
        File file = new File(GlobalVars.sdcardCachePath + fileName + ".jpg");
        FileOutputStream out = null;
        BufferedOutputStream bOut = null;
        try{
            // Any old image of the same name is replaced.
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            bOut = new BufferedOutputStream(out);
            bOut.write(bytes);
            // Flushing pushes the buffered bytes into out before the finally block closes out
            // ahead of bOut.
            bOut.flush();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(out != null){
                try{
                    out.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            if(bOut != null){
                try{
                    bOut.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
