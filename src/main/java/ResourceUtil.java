/*
 * Static helpers for game data: raw and little-endian 16-bit resource reads, entries from the
 * /files.bin archive, sprite-sheet frame drawing, PNG palette patching with a recomputed CRC, a
 * linear congruential random generator, integer square root, table-based atan and sine, line
 * intersection and a parallel-array sort. The constructor must run first, because every resource
 * read goes through the static midlet. loadAtanTable must run before atanLookup. On failure,
 * readBytes, readShorts, readArchiveEntry and loadImage return null.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

class ResourceUtil
{
private static MIDlet midlet;
/**
 * Once set, every later reportError call does nothing, so only the first error is ever shown.
 */
private static boolean errorShown;

    static private long seed;
	/**
	 * Holds 520 entries: eight rows of 64 built by fillAtanRow, then eight single entries at 0x200
	 * used for the equal-sides case.
	 */
	static private byte[] atanTable;

public ResourceUtil(MIDlet mid)
{
midlet    = mid;
}

/* Reads up to len bytes; stops at end of stream, read errors are ignored */
private static void readFully(InputStream in, byte[] b, int off, int len) throws Exception   {
	try {
		// read may return fewer bytes than asked, so the loop continues until len bytes arrive or
		// the stream ends; bytes not reached keep their old values.
		while ( len > 0 ) {
			int n = in.read ( b, off, len );
			if ( n < 0 ) {
				break;
			}
			off += n;
			len -= n;
		}
	}
	catch ( Exception e ) {
	}
}

/* Reads the specified number of bytes from a resource at the given path */
public static byte[] readBytes(String path, int length)
{
try
 {
 // A missing resource gives a null stream; readFully swallows the read exception, in.close then
 // throws, and null is returned.
 InputStream in      = midlet.getClass().getResourceAsStream(path);
 byte[]      data    = new byte[length];                      
	readFully ( in, data, 0, length );
 in.close();
 return data;
 }
catch(Exception e)
 {
 return null;
 }
}

/* Reads the specified number of shorts (16-bit Little Endian) from a resource at the given path */
public static short[] readShorts(String path, int length)
{
try
 {
 InputStream in      = midlet.getClass().getResourceAsStream(path);
 byte[] tempData =  {0,0};
 // length counts bytes, so a length of 7 yields 3 shorts and the odd byte is not read.
 short[]      data    = new short[length>>1];                      
 for(int i=0;i<length>>1;i++)
   {
	readFully(in, tempData, 0, 2);
   // Little-endian: bytes 0x34, 0x12 give 0x1234; values above 0x7FFF become negative through the
   // short cast.
   data[i] = (short)((tempData[0]&0xFF) | ((tempData[1]&0xFF)<<8));
   }
 in.close();
 return data;
 }
catch(Exception e)
 {
 return null;
 }
}
 
/**
 * The archive starts with a 2-byte file count and one 2-byte length per file, followed by the file
 * data back to back.
 */
public static byte[] readArchiveEntry(int idx)
 {
 try
  {
  int thisOffset=0,nextOffset=0;  
  byte[] tempData =  {0,0};
  // open archive file
  InputStream in         = midlet.getClass().getResourceAsStream("/files.bin");
  // read number of files
  readFully(in, tempData, 0, 2);
  int    fileCnt = (tempData[0]&0xFF) | ((tempData[1]&0xFF)<<8); 
  
  for(int i=0;i<fileCnt;i++) // read length of each file
     {
	 readFully(in, tempData, 0, 2);
     // Lengths 10, 20, 30 with idx 2 give thisOffset 30 and nextOffset 30. An idx past the end
     // selects the last entry. All headers are still read, so the stream sits at the start of the
     // data.
     if (i<=idx){
                 thisOffset+=nextOffset;
                 nextOffset=(tempData[0]&0xFF) | ((tempData[1]&0xFF)<<8);
                 }
     }
  // skip may skip less than asked, so it is repeated until the whole offset is passed.
  for(int i=thisOffset;i>0;)
     {
     int skipped = (int)in.skip(i);
     if(skipped<0){break;}
     i-=skipped;
     }
  byte entryData[] = new byte[nextOffset];
  readFully(in, entryData, 0, nextOffset);
  in.close();
  return entryData;
  }
 catch(Exception e)
  {return null;}
 }

public static Image loadArchiveImage(int index)
 {
 byte entryData[]=null;
 entryData=readArchiveEntry(index);
 // A failed read makes entryData null, and entryData.length then throws a NullPointerException to
 // the caller.
 Image img=Image.createImage(entryData,0,entryData.length);
 entryData=null;System.gc();
 return img;
 }

/* Reads the specified number of shorts (16-bit Little Endian) from a resource 
 * at the given path. store this into the array pased as argument
 */	
public static void readShortsInto(String path, int length, short[] array)
{
try
 {
 InputStream in      = midlet.getClass().getResourceAsStream(path);
 byte[] tempData =  {0,0};
 for(int i=0;i<length>>1;i++)
   {
   int r=0, offset=0,toread=2;
   do
   {
   // Repeats partial reads until both bytes arrive; at end of stream the pair keeps its previous
   // bytes, and those are stored.
   r      = in.read(tempData, offset, toread);
   if(r > 0)
   {
   toread-=r;
   offset+=r;
   }
   }while( toread > 0 && r != -1 );
   	  
   array[i] = (short)((tempData[0]&0xFF) | ((tempData[1]&0xFF)<<8));
   }
 in.close();
 }
catch(Exception e)
 {
 }
}

public static Image loadImage(String path, int length)
{
try
 {
 // Failures return null.
 return Image.createImage(path);
 }
catch(Exception e)
 {
 return null;
 }
}

/* stride is the number of entries per frame; a stride of 6 carries an extra x/y offset */
public static void drawSpriteBytes
(Graphics g, Image sprites, byte[] src, int frame, int x, int y, int stride, int anchor)
{
// Each frame has stride entries: width, height, and source x and y in the sheet, plus an x/y
// offset when stride is 6. For example, frame 2 with stride 4 starts at entry 8.
frame*=stride;
if(stride==6){x-=(src[frame+4]&0xFF);y-=(src[frame+5]&0xFF);}
int ww = src[frame+0]&0xFF,hh = src[frame+1]&0xFF;	 
// With HCENTER, ww 30 and x 100, x becomes 85; the anchor bits shift the top-left corner before
// clipping.
if((anchor & Graphics.RIGHT)  != 0){x-=ww;}
if((anchor & Graphics.HCENTER)!=0){x-=ww/2;}
if((anchor & Graphics.BOTTOM) != 0){y-=hh;}
if((anchor & Graphics.VCENTER)!=0){y-=hh/2;}
g.setClip(x,y,ww,hh);
// The clip shows only the ww×hh window, and shifting the whole sheet back by the source x/y places
// the frame inside it.
g.drawImage(sprites,x-(src[frame+2]&0xFF),y-(src[frame+3]&0xFF),Graphics.TOP | Graphics.LEFT);
// Resets the clip to a fixed 240×320 rectangle at the origin.
g.setClip(0, 0, 240, 320);
}

public static void drawSpriteShorts
(Graphics g, Image sprites, short[] src, int frame, int x, int y, int stride, int anchor)
{
frame*=stride;
// Entries are signed shorts, unlike the unsigned bytes in drawSpriteBytes, and the clip stays on
// the frame after return.
if(stride==6){x-=src[frame+4];y-=src[frame+5];}
{
short ww = src[frame+0],hh = src[frame+1];	 
if((anchor & Graphics.RIGHT)  != 0){x-=ww;}
if((anchor & Graphics.HCENTER)!=0){x-=ww/2;}
if((anchor & Graphics.BOTTOM) != 0){y-=hh;}
if((anchor & Graphics.VCENTER)!=0){y-=hh/2;}
g.setClip(x,y,ww,hh);
g.drawImage(sprites,x-src[frame+2],y-src[frame+3],Graphics.TOP | Graphics.LEFT);
    }
}

public static void drawImageClipped
(Graphics g, Image i, int x, int y,int anchor)
{
// Widens the clip first, so any clip left by drawSpriteShorts does not cut this image.
g.setClip(0, 0, 240, 320);
g.drawImage(i, x,y,anchor);
}

public static void seedRandom ()
{
seed=-739132197L;     
// Advances the generator 0 to 255 steps, taken from the low byte of the clock, so each run starts
// at a different point.
int n=(int)System.currentTimeMillis()&0xFF;
while(n-->0)nextRandom();
}

public static int nextRandom()
        { 
        seed=1103515245L*seed+12345L;
        // Returns bits 16 to 47 of the 64-bit state.
        return (int)(seed>>16); 
         }
 
public static int nextRandomBelow(int max)
        { 
        // The mask keeps the value non-negative, so the result lies in 0..max-1; a max of 0 throws
        // ArithmeticException.
        return (nextRandom()&0x0fffffff)%max; 
         }

public static int isqrt (int n)
{
// Inputs of zero or below return 1.
if ( n <= 0 )
    return 1;
int x = n, pr = 0;
// Newton steps run until x stops falling: n = 10 goes 10, 5, 3, 3 and returns 3, the floor of the
// root.
do
{
    pr = x;
    x = ( x + n / x ) >> 1;
} while ( ( x < pr ) && ( x > 0 ) ); 
return pr;
}

public static void loadAtanTable()
 {
 atanTable = new byte[520];
 byte[] temp=readBytes("/atan.bin", 32);
 // Bytes 0 to 15 are eight start/step pairs, one per row; bytes 16 to 23 are the step mask; bytes
 // 24 to 31 are copied to the single entries.
 System.arraycopy(temp,24,atanTable,0x200,8);
 for(int i=0,address=0;i<16;i+=2){
                                  fillAtanRow(temp,temp[i],address,temp[i+1]);
                                  address+=64;
                                  }
 temp=null;System.gc();
 }

/* fills 64 entries starting at address; each set bit in the mask bytes from index 16 adds skip */
private static void fillAtanRow(byte[] temp,int ang,int address,int skip)
 {
 // Every row restarts at mask byte 16, so all eight rows share one 64-bit pattern, and each set
 // bit adds that row's own skip.
 int arrayInd=0x10,bitInd=0x80;
  for(int j=0;j<64;j++){
                        atanTable[j+address]=(byte)ang;
                        if((temp[arrayInd]&bitInd) !=0)ang+=skip;
                        bitInd>>>=1;
                        if(bitInd==0){bitInd=0x80;arrayInd++;}
                        }
 }
 
/* returns the angle (0..255) of the vector dx,dy from the lookup table */
public static int atanLookup(int dx,int dy)
 { 
 try{
 int baseAng=0;
 // Bit 0x100 marks a negative dx, bit 0x80 a negative dy and bit 0x40 a swap; the three bits
 // select one of the eight 64-entry rows.
 if(dx<0){baseAng|=0x100;dx=-dx;}
 if(dy<0){baseAng|=0x80;dy=-dy;}
 if(dx==dy)return atanTable[0x200+(baseAng>>6)]&0xFF;
 // XOR-swaps the values so that dx < dy; then (dx<<6)/dy stays in 0..63, for example dx 3 and dy
 // 10 give 19.
 if(dy<dx){baseAng|=0x40;dx^=dy;dy^=dx;dx^=dy;}
 if(dy==0)return atanTable[baseAng]&0xFF;
 return atanTable[((dx<<6)/dy)+baseAng]&0xFF;
 }
 catch (Exception e){}
 // Reached when the lookup throws, for example when loadAtanTable has not run.
 return 0;
 }

public static int[] buildSinTable()
{
int[] retArr = new int[256];
byte[] src   = readBytes("/sintab.bin", 128);
int out=0,pos=0,inc=2,index;
for(int i=0;i<2;i++)
    {
    pos=0; inc=2;
    for(int j=0;j<128;j++)
     {
     // Pass 0 stores the 64 values ascending, then 65536 at index 64, then the values from 63 down
     // to 1 at indices 65..127. Pass 1 stores the same 128 negated, so index 192 holds -65536.
     if(j==64){inc=-inc;index=65536;}else index=((src[pos+0]&0xFF)|((src[pos+1]&0xFF)<<8));
     // second pass stores the negated half
     if(i==1) index=-index;
     retArr[out++]=index;
     pos+=inc;
     }
    }
src=null;System.gc();
return retArr;
}

/**
 * Intersects the line through points 2 and 3 with the line through points 0 and 1. r is the
 * position along 0→1, scaled by 256. It returns false for parallel lines, and intersection is then left
 * untouched.
 */
public static boolean intersectLines(int[][] cornerPoints,int[] intersection)
 {
 // Points 0=(0,0), 1=(10,0), 2=(5,-5), 3=(5,5) give a dividend of 50 and a denominator of 100. r
 // is then 128, which puts the intersection at (5,0).
 int dividend = (cornerPoints[3][0]-cornerPoints[2][0])*(cornerPoints[0][1]-cornerPoints[2][1])-
                (cornerPoints[3][1]-cornerPoints[2][1])*(cornerPoints[0][0]-cornerPoints[2][0]);
 int denominator = (cornerPoints[3][1]-cornerPoints[2][1])*(cornerPoints[1][0]-cornerPoints[0][0])-
                   (cornerPoints[3][0]-cornerPoints[2][0])*(cornerPoints[1][1]-cornerPoints[0][1]);
	if(denominator==0) return false;
	int r=((dividend<<8)/denominator);
 intersection[0] = cornerPoints[0][0] +  ((r*(cornerPoints[1][0]-cornerPoints[0][0]))>>8);
 intersection[1] = cornerPoints[0][1] +  ((r*(cornerPoints[1][1]-cornerPoints[0][1]))>>8);
 return true;
 }

/* CRC-32 over the 4 bytes before start up to end */
public static int crc32(byte[] bytes,int start,int end)
	{
	// Backing up 4 bytes brings the chunk type into the CRC.
	start-=4;
	int len=end-start;
	int crc=-1;
	for(int i=0;i<len;i++) 
	{
  		int xor=(crc ^ bytes[start+i]) & 0xFF;
		for(int k=0;k<8;k++)
		{
			// Standard reflected CRC-32 polynomial, with an initial value of -1 and the result
			// complemented.
			if((xor&1)!=0) xor=0xedb88320 ^ (xor>>>1);
			else xor>>>=1;
		}
		crc = xor ^ (crc>>>8);
		}
	return ~crc;
	}

public static Image buildPngImage(byte[] pngData,int pngDataSize, int[][] palette)
 {
 int pos=-1,paletteLength;
 // this counter pointing to 0th index of 'PLTE' string in the png file
 do pos++;
 while((pngData[pos]!='P'||pngData[pos+1]!='L'||pngData[pos+2]!='T'||pngData[pos+3]!='E')
      && pos+3<pngData.length);
 // The big-endian chunk length sits in the 4 bytes before the chunk type.
 pos-=4;
 paletteLength=  (((pngData[pos++]&0xFF)<<24)  | ((pngData[pos++]&0xFF)<<16) |
          ((pngData[pos++]&0xFF)<<8)   | ((pngData[pos++]&0xFF)));
          pos+=4; // coming to the palette index
          
 for(int i=0;i<palette.length;i++)
    {
    // Each palette row is {index, r, g, b}; index 2 writes data bytes 6 to 8.
    int entry=pos+palette[i][0]*3;
    for(int j=0;j<3;j++) pngData[entry++]=(byte)(palette[i][j+1]&0xFF);
    }
 pos+=paletteLength;
 int temp=crc32(pngData,pos-paletteLength,pos);
 // The new CRC is written big-endian directly after the palette data, where the chunk expects it.
 pngData[pos++]=(byte)((temp>>24)&0xFF);
 pngData[pos++]=(byte)((temp>>16)&0xFF);
 pngData[pos++]=(byte)((temp>>8)&0xFF);
 pngData[pos++]=(byte)((temp>>0)&0xFF);
 try
 { 
 Image retImg=Image.createImage(pngData,0,pngDataSize);
 return retImg;
 }
 catch(Exception e){}
 return null;
 }

public static Image loadImageFromPack(byte[] pngTemplate,byte[] imgPack,int imgPackDataSize,int imageNum)
 {
 // Pack header: bytes 0 and 1 give the target offset in the template, bytes 4 and 5 the image
 // size, and images start at byte 8; with a size of 100, image 3 is copied from byte 308.
 int bytesPerImage=imgPack[4]&0xFF|(imgPack[4+1]&0xFF)<<8;
 int dataOffset   =imgPack[0]&0xFF|(imgPack[0+1]&0xFF)<<8;
 int baseAdd      =8+(bytesPerImage*imageNum);
 System.arraycopy(imgPack,baseAdd,pngTemplate,dataOffset,bytesPerImage);
 // The template is overwritten in place, and only imgPackDataSize bytes are decoded.
 return Image.createImage(pngTemplate,0,imgPackDataSize);
 }

public static void mapTiles(short[] img, byte[] map, byte[] lib, int numTiles, int mIndex, int mSize)
{
// Selects block mIndex of mSize 16-bit values in lib; each map byte, doubled, is a byte offset
// into that block.
final int offset = (mSize * mIndex * 2);
for ( int i = 0; i < numTiles; i ++ )
img[ i ] = ( short ) ByteReader.readShort (lib, offset + ( map[ i ] << 1 ));
}

public static void insertionSort ( int size, int arrOrig[], int arrTempl[] ) {
	int arrOrigTmp, arrTemplTmp;

	// Sorts positions 1 to size-1 ascending by arrOrig and moves arrTempl in step; position 0 is
	// never moved, and equal keys keep their order.
	for ( int i = 2, j; i < size; i++ ) {
		arrOrigTmp  = arrOrig[ i ];
		arrTemplTmp = arrTempl[ i ];

		for ( j = i - 1; ( j > 0 ) && ( arrOrig[ j ] > arrOrigTmp ); j-- ) {
			arrOrig[ j + 1 ]  = arrOrig[ j ];
			arrTempl[ j + 1 ] = arrTempl[ j ];
		}

		arrOrig[ j + 1 ]  = arrOrigTmp;
		arrTempl[ j + 1 ] = arrTemplTmp;
	}
}

public static void reportError(Exception exp)
{
    // Needs FIFAStreet2.display, so it works only after startApp has run.
    if ( !errorShown )
    {
        errorShown = true;
        Form dispForm = new Form("ERROR:");
        dispForm.append(exp.toString());
        FIFAStreet2.display.setCurrent(dispForm);
        System.out.println(exp.toString());
    }
    return;
}

public static void reportError(String exp)
{
    if ( !errorShown )
    {
        errorShown = true;
        Form dispForm = new Form("ERROR:");
        dispForm.append(exp);
        FIFAStreet2.display.setCurrent(dispForm);
        System.out.println(exp);
    }
}
}
