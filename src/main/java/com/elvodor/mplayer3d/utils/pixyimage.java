/*
 * Detects and extracts a depth map embedded in a photo file. It tries Google XMP depth data first,
 * then four layouts located by native scanners. getMeta drives the flow: each check method runs
 * one detector, stores any native result as a byte offset in mFpPosition, and the matching read
 * method parses from that offset. Raw depth bytes become opaque gray ARGB_8888 bitmaps sized from
 * header fields or from the main image, while the MPF path decodes an embedded compressed image.
 * Sizes and orientation parsed along the way stay in public fields for callers to read after
 * getMeta.
 */
package com.elvodor.mplayer3d.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import org.w3c.dom.Document;

import pixy.meta.Metadata;
import pixy.meta.MetadataType;
import pixy.meta.xmp.XMP;
import pixy.string.Base64;
import pixy.string.StringUtils;
import pixy.string.XMLUtils;

/**
 * Every call rewrites the instance fields, so mWidth, mHeight, mOrientation and isInverseDepth
 * describe only the file of the latest getMeta call.
 */
public class pixyimage{
    /**
     * Set only by checkGoogleDepth and returned by getMeta on the Google path; it is not cleared
     * between files.
     */
    private Bitmap depthMap;
    /**
     * Cached result of Metadata.readMetadata from the last checkGoogleDepth call.
     */
    private Map<MetadataType, Metadata> metadataMap;
    public Context mContext;
    public String mDepthFormat;
    /**
     * Reset at the start of each getMeta and set only when the MPF path is chosen.
     */
    public boolean hasInverseDepth=false;
    /**
     * Written by whichever check method ran last; the else-if chain in getMeta makes sure the read
     * method gets the offset from the detector that just matched.
     */
    public int mFpPosition = 0 ;

    /**
     * Filled only by readEDOF from a single stream byte, so it is 0 to 255, or -1 if the stream
     * had ended.
     */
    public int mOrientation = 0;
    /**
     * Set by readEDOF and readVivoDepth from 16-bit little-endian header fields; readARCDepth
     * leaves them unchanged.
     */
    public int mWidth=0;
    public int mHeight=0;

    public pixyimage(Context context){
        mContext=context;
    }

    /**
     * Detectors run in the order Google XMP, EDOF, Arc, MPF, Vivo, and the first nonzero result
     * wins, so later ones are not run. On the Google path depthMap keeps its previous value if
     * decoding failed. Only IndexOutOfBoundsException is caught here; the read methods turn their
     * own I/O errors into null.
     */
    public Bitmap getMeta(String file){
        try {
            hasInverseDepth=false;
            Log.i("pixy","End of metadata information. ");

            if(checkGoogleDepth(file)!=0){
                return depthMap;
            }
            else if(checkEDOF(file)!=0){
                return readEDOF(file,mFpPosition);
            } else if(checkArcDepth(file)!=0){
                // Arc data is bounded by an end offset found by a second native scan from the same
                // start offset.
                int end = findArcDepthEnd(file,mFpPosition);
                return readARCDepth(file,mFpPosition,end);
            }else if(checkMPFDepth(file)!=0) {
                // Only the MPF layout marks the depth as inverse; callers read this through
                // isInverseDepth.
                hasInverseDepth=true;
                return readMPFDepth(file,mFpPosition);
            }
            else if(checkVivoDepth(file)!=0){
                return readVivoDepth(file,mFpPosition);
            }
            return null;
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each find native returns a byte offset into the file, and the check methods treat 0 as not
     * found.
     */
    public static native int findArcDepth(String filename);
    public static native int findMPFDepth(String filename);
    public static native int findVivoDepth(String filename);
    public static native int findArcDepthEnd(String filename, int start);
    public static native int findedof(String filename);
    public static native void makestereo(Bitmap bitmap1,Bitmap bitmap2,Bitmap bitmap3,Bitmap bitmap4, int size,int scale,boolean inverse);

    static {
        // The natives above bind to this library when the class is first loaded; if it cannot be
        // found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("makestereo");
    }

    /**
     * Static form of the Google path. It needs extended XMP and a non-empty GDepth:Mime, decodes
     * GDepth:Data from Base64, and returns it at full size without the downscale done in
     * checkGoogleDepth. Decode exceptions are printed and give null.
     */
    public static Bitmap extractDepthMap(Map<MetadataType, Metadata> metadataMap, String outputDir)throws IOException{
        XMP xmp = (XMP) metadataMap.get(MetadataType.XMP);

        if (xmp != null && xmp.hasExtendedXmp())
        {
            Document headlineMetadata = xmp.getMergedDocument();
            if(!StringUtils.isNullOrEmpty(
                    XMLUtils.getAttribute(headlineMetadata, "rdf:Description", "GDepth:Mime")))
            {
                String depthMapEncoded =
                        XMLUtils.getAttribute(headlineMetadata, "rdf:Description", "GDepth:Data");

                if(!StringUtils.isNullOrEmpty(depthMapEncoded))
                {
                    try {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        byte[] depthByteArray = Base64.decodeToByteArray(depthMapEncoded);
                        return BitmapFactory.decodeByteArray(depthByteArray, 0, depthByteArray.length, options);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            }
        }
        return null;
    }

    /**
     * The canvas is twice bmp1's width, as tall as bmp1 and in bmp1's config, so two 640x480
     * inputs give 1280x480; any part of bmp2 outside that area is clipped.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth()*2, bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        // bmp2 starts at the right edge of bmp1, so it fills the second half of the
        // canvas.
        canvas.drawBitmap(bmp2, bmp1.getWidth(), 0, null);
        return bmOverlay;
    }

    public boolean isInverseDepth(){

        return hasInverseDepth;
    }

    /**
     * Checks that an ARGB_8888 bitmap of width by height can be filled from rgba, because
     * copyPixelsFromBuffer throws when the buffer holds too few bytes. The product is taken as
     * long so large sizes cannot wrap: 50000 x 50000 x 4 is 10,000,000,000, far above
     * Integer.MAX_VALUE. Extra trailing bytes are allowed.
     */
    private static boolean fitsPixels(byte[] rgba, int width, int height){
        return width > 0 && height > 0 && (long)width*height*4 <= rgba.length;
    }

    /**
     * Returns 1 as soon as the XMP declares the GDepth namespace, even when Mime or Data is empty
     * or decoding fails, so getMeta stops searching there; depthMap is assigned only on a
     * successful decode. Any exception or error gives 0.
     */
    public int checkGoogleDepth(String file){
        try
        {
            metadataMap = Metadata.readMetadata( file );
            if(metadataMap.get(MetadataType.XMP) != null)
            {
                Log.i("pixy","metadataMap.get");
                XMP xmp = (XMP) metadataMap.get(MetadataType.XMP);
                Document headlineMetadata = xmp.getMergedDocument();
                boolean isGoogleDepth = XMLUtils.getAttribute(headlineMetadata, "rdf:Description", "xmlns:GDepth")
                        .equals("http://ns.google.com/photos/1.0/depthmap/");
                if(isGoogleDepth)
                {
                    if(!StringUtils.isNullOrEmpty(
                            XMLUtils.getAttribute(headlineMetadata, "rdf:Description", "GDepth:Mime")))
                    {
                        String depthMapEncoded =
                                XMLUtils.getAttribute(headlineMetadata, "rdf:Description", "GDepth:Data");

                        if(!StringUtils.isNullOrEmpty(depthMapEncoded))
                        {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = 1;
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                byte[] depthByteArray = Base64.decodeToByteArray(depthMapEncoded);

                                depthMap = BitmapFactory.decodeByteArray(depthByteArray, 0, depthByteArray.length, options);
                                // Downscale large depth maps to a quarter of their size
                                if(depthMap.getWidth()>1000){
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(0.25f, 0.25f);
                                    depthMap = Bitmap.createBitmap(depthMap, 0, 0, depthMap.getWidth(), depthMap.getHeight(), matrix, false);
                                }
                                Log.i("pixy","metadataMap.get end");
                            }
                            catch (Exception e) { e.printStackTrace(); }
                        }
                    }
                    return 1;
                }
            }
            return 0;
        }
        catch (IOException e) { e.printStackTrace(); return 0;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * The check methods store the native scan result in mFpPosition and return it unchanged; any
     * nonzero value, including a negative one, counts as found in getMeta.
     */
    public int checkEDOF(String filepath) {
        mFpPosition=findedof(filepath);
        if(mFpPosition==0){
            return 0;
        } else {
            return mFpPosition;
        }
    }

    public int checkArcDepth(String filepath){
        mFpPosition=findArcDepth(filepath);
        if(mFpPosition == 0){
            return 0;
        } else {
            return mFpPosition;
        }
    }

    public int checkVivoDepth(String filepath){
        mFpPosition=findVivoDepth(filepath);
        if(mFpPosition == 0){
            return 0;
        } else {
            return mFpPosition;
        }
    }

    public int checkMPFDepth(String filepath){
        mFpPosition=findMPFDepth(filepath);
        if(mFpPosition == 0){
            return 0;
        } else {
            return mFpPosition;
        }
    }

    /**
     * Expects a 4-byte tag at start, then the orientation byte after 7 bytes, then width and
     * height after 8 more, then 49 bytes before the depth samples. The samples therefore begin
     * start+73 bytes into the file, and each one becomes a gray pixel.
     */
    public Bitmap readEDOF(String filepath, int start) {
        int i;
        InputStream is = null;
        try {
            File fi = new File(filepath);
            byte[] bytes = new byte[12];

            is = new FileInputStream(fi);

            is.skip(start);
            is.read(bytes, 0, 4);

            if(bytes[0]==0x65&&bytes[1]==0x64&&bytes[2]==0x6f&&bytes[3]==0x66) { //edof
                is.skip(7);
                mOrientation=is.read(); //orientation
                is.skip(8);

                is.read(bytes, 0, 4);
                // Little-endian: bytes 0x80 0x02 give 0x0280 = 640.
                mWidth=(0xFF&bytes[0])|((0xFF&bytes[1])<<8);
                mHeight=(0xFF&bytes[2])|((0xFF&bytes[3])<<8);
                is.skip(49);
                long length = fi.length();
                // start-(-23) is start+23, so the byte count is fileLength-start-23; an offset
                // near the end of the file makes it negative and gives null.
                if((int)fi.length()-(start-(-23)) < 0){
                    return null;
                }
                // The array is one byte longer than the requested read, and a read can return
                // fewer bytes than asked, leaving zeros at the end that become black pixels.
                byte[] data1 = new byte[(int)fi.length()-(start-(-23))+1];
                is.read(data1, 0, (int)fi.length()-(start-(-23)));
                // Expand the grayscale depth bytes to opaque RGBA pixels
                byte[] rgba = new byte[data1.length*4];
                int n=0;
                for(i=0;i<data1.length;i++){
                    rgba[n+2]=data1[i];
                    rgba[n+1]=data1[i];
                    rgba[n]=data1[i];
                    rgba[n+3]=(byte)0xFF;
                    n=n+4;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
                // Only the first mWidth*mHeight pixels of rgba are used; if rgba is too small for
                // the header size, the result is null.
                if(!fitsPixels(rgba, mWidth, mHeight)){
                    return null;
                }
                Bitmap SourceImage = Bitmap.createBitmap(mWidth,mHeight, Bitmap.Config.ARGB_8888);
                ByteBuffer b= ByteBuffer.wrap(rgba);
                SourceImage.copyPixelsFromBuffer(b);
                return SourceImage;
            } else{
                Log.d("pixy","THIS IS NOT JPEG");
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The depth bytes run from start to end as a plain gray plane at a quarter of the main image's
     * width and height.
     */
    public Bitmap readARCDepth(String filepath, int start,int end) {
        int i=0,length=0;
        InputStream is = null;

        try {
            File fi = new File(filepath);

            is = new FileInputStream(fi);
            is.skip(start);
            // The two steps reduce to length = end - start: start 1000 and end 751000 give 750000
            // bytes, and an end below start gives null.
            length = (int)fi.length()-end;
            length=(int)fi.length()-(start+length);
            if(length < 0){
                is.close();
                return null;
            }
            byte[] data1 = new byte[length];
            is.read(data1, 0, length);
            byte[] rgba = new byte[data1.length*4];
            int n=0;
            for(i=0;i<data1.length;i++){
                rgba[n+2]=data1[i];
                rgba[n+1]=data1[i];
                rgba[n]=data1[i];
                rgba[n+3]=(byte)0xFF;
                n=n+4;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
            // decodeFile fills outWidth and outHeight for the full photo, and the depth plane is
            // that size divided by 4 with integer division: 4000x3000 gives 1000x750, which needs
            // 750000 depth bytes.
            int outWidth=options.outWidth;
            int outHeight=options.outHeight;
            if(!fitsPixels(rgba, outWidth/4, outHeight/4)){
                is.close();
                return null;
            }
            Bitmap SourceImage = Bitmap.createBitmap(outWidth/4,outHeight/4, Bitmap.Config.ARGB_8888);
            ByteBuffer b= ByteBuffer.wrap(rgba);
            SourceImage.copyPixelsFromBuffer(b);
            return SourceImage;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Expects an 8-byte header at start, with the height in bytes 2-3 and the width in bytes 6-7,
     * both little-endian, followed by gray depth bytes.
     */
    public Bitmap readVivoDepth(String filepath, int start) {
        int i=0;
        InputStream is = null;

        try {
            File fi = new File(filepath);
            byte[] bytes = new byte[8];
            is = new FileInputStream(fi);
            is.skip(start);
            int length = (int)fi.length();
            // start+8-16 is start-8, so length is fileLength-start+8, which is 16 bytes more than
            // remain after the header; the read stops at end of file and the tail of data1 stays
            // zero.
            length=(int)fi.length()-(start+8-16);
            is.read(bytes, 0, 8);
            mHeight=(0xFF&bytes[2])|((0xFF&bytes[3])<<8);
            mWidth=(0xFF&bytes[6])|((0xFF&bytes[7])<<8);
            if(length < 0){
                is.close();
                return null;
            }
            byte[] data1 = new byte[length];
            is.read(data1, 0, length);
            byte[] rgba = new byte[data1.length*4];
            int n=0;
            for(i=0;i<data1.length;i++){
                rgba[n+2]=data1[i];
                rgba[n+1]=data1[i];
                rgba[n]=data1[i];
                rgba[n+3]=(byte)0xFF;
                n=n+4;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
            Log.i("pixy","vivo width height"+mWidth+" "+mHeight);
            // Only sizes from 1024 to 50000 on each side that rgba can fill are accepted; anything
            // else gives null.
            if(mWidth<1024||mHeight<1024||mWidth>50000||mHeight>50000||!fitsPixels(rgba, mWidth, mHeight)){
                is.close();
                return null;
            } else {
                Bitmap SourceImage = Bitmap.createBitmap(mWidth,mHeight, Bitmap.Config.ARGB_8888);
                ByteBuffer b= ByteBuffer.wrap(rgba);
                SourceImage.copyPixelsFromBuffer(b);
                // Also writes the result as a quality-100 JPEG beside the source with the last
                // extension replaced, so /sdcard/a.jpg gives /sdcard/a_depthtest.jpg. A write
                // failure raises IOException and the method returns null.
                OutputStream out = new FileOutputStream(new File(filepath.replaceFirst("[.][^.]+$", "")+"_depthtest"+".jpg"));
                try {
                    SourceImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }

                return SourceImage;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * The MPF block is a compressed image, so everything from start to the end of the file goes to
     * BitmapFactory instead of being expanded byte by byte.
     */
    public Bitmap readMPFDepth(String filepath, int start) {
        InputStream is = null;
        try {
            File fi = new File(filepath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Rejects a negative offset or one past the end of the file before any stream is
            // opened.
            if(start < 0 || (int)fi.length()-(start) < 0){
                return null;
            }
            is = new FileInputStream(fi);
            is.skip(start);
            // As in readEDOF, one spare byte is allocated, but only fileLength-start bytes are
            // passed to the decoder.
            byte[] data1 = new byte[(int)fi.length()-(start)+1];
            is.read(data1, 0, (int)fi.length()-(start));
            return BitmapFactory.decodeByteArray(data1, 0, (int)fi.length()-(start), options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
