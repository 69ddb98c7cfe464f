/*
 * Fetches one inclusive byte range of a URL into a local file with an HTTP Range request,
 * appending to the file when it already holds the start of the range. download returns as soon as
 * the request is sent; the response arrives through the libGDX listener, which streams the bytes,
 * keeps progress as a percentage and sets status. Callers poll status: 1 once download starts, 2
 * when the part is complete and 3 on failure.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadPart {
    public String url;
    public FileHandle file;
    /**
     * Percent of the bytes requested in this call, from 0 to 100; a resumed part counts from 0
     * over the bytes still missing.
     */
    public int progress;
    /**
     * 0 until download runs, then 1, ending at 2 on success or 3 on failure.
     */
    public int status;
    /**
     * Both ends are inclusive: 0 to 999 is 1000 bytes.
     */
    public long rangeStart, rangeEnd;
    public boolean resuming=false;
    /**
     * First byte actually requested, after the bytes already in the file.
     */
    private long requestStart;

    public DownloadPart(String url, FileHandle file, long rangeStart, long rangeEnd) {
        this.url = url;
        this.file = file;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public void download(){
        System.out.println("DownloadPart->download:"+ url+", byte_range="+rangeStart+"-"+rangeEnd);
        status=1;
        resuming=false;
        try {
            requestStart=rangeStart;
            if(file.exists()){
                System.out.println("DownloadPart file detected: resuming..."+file.length());
                // Range 1000 to 1999 with 400 bytes on disk requests 1400 to 1999; with 1000 bytes
                // on disk, requestStart is 2000 and the check below returns.
                requestStart=rangeStart+file.length();
                resuming=true;
                // The part is complete without a request once the existing bytes include rangeEnd.
                if(requestStart>rangeEnd){
                    progress=100;
                    status=2;
                    return;
                }
            }
            Net.HttpRequest request = new Net.HttpRequest("GET");
            String byteRange = "Bytes=" + requestStart + "-" + rangeEnd;
            request.setHeader("Range", byteRange);
            request.setUrl(url);
            // The listener runs after download has returned, so status stays 1 until one of the
            // listener's callbacks sets 2 or 3.
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    InputStream inputStream=null;
                    OutputStream outputStream=null;
                    try {
                        int responseCode=httpResponse.getStatus().getStatusCode();
                        // A 200 reply means the server sent the whole resource and ignored the
                        // range. The bytes before the range are skipped and only the range is kept.
                        if(responseCode == 200||responseCode==206) {
                            // This uses the start after the resume shift, so progress counts only
                            // the bytes still to fetch.
                            long partial=DownloadPart.this.rangeEnd-DownloadPart.this.requestStart+1;
                            // For a 1400-1999 request, partial above is 600; total counts the
                            // bytes written so far.
                            long total=0;
                            inputStream=httpResponse.getResultAsStream();
                            if(responseCode==200){
                                long toSkip=DownloadPart.this.requestStart;
                                // Skips to requestStart in the full body. skip may return 0 before
                                // the end of the stream, so one byte is read instead, and only a
                                // real end of stream aborts.
                                while(toSkip>0){
                                    long skipped=inputStream.skip(toSkip);
                                    if(skipped<=0){
                                        if(inputStream.read()==-1) throw new IOException("Response ended before range start");
                                        skipped=1;
                                    }
                                    toSkip-=skipped;
                                }
                            }
                            // Appends when resuming and overwrites otherwise, matching the start
                            // that was requested.
                            outputStream=DownloadPart.this.file.write(DownloadPart.this.resuming);
                            byte[] buffer = new byte[1024];
                            int bytesLeft;
                            while(total<partial){
                                // Never reads past partial, so the part of a full 200 body beyond
                                // rangeEnd is left unread.
                                bytesLeft=inputStream.read(buffer,0,(int)Math.min(1024,partial-total));
                                if(bytesLeft == -1) break;
                                outputStream.write(buffer,0,bytesLeft);
                                total+=bytesLeft;
                                // 300 of 600 bytes gives 50.
                                DownloadPart.this.progress=(int)(((double)total/(double)partial)*100.00);
                            }

                            inputStream.close();
                            outputStream.close();
                            DownloadPart.this.status=2;
                        }else{
                            System.out.print("Response Failed exception "+ DownloadPart.this.url);
                            DownloadPart.this.status=3;
                        }
                    } catch (Throwable t) {
                        System.out.print("Response Failed exception "+ DownloadPart.this.url);
                        if(GameConfigManager.debugLogging) t.printStackTrace();
                        DownloadPart.this.status=3;
                    }finally {
                        // Closes the streams when an exception skipped the closes above.
                        try{
                            if(inputStream!=null){
                                inputStream.close();
                            }
                            if(outputStream!=null){
                                outputStream.close();
                            }
                        }catch (IOException ie){
                            if(GameConfigManager.debugLogging){
                                ie.printStackTrace();
                            }
                        }

                        // Any exit without status 2 ends as 3.
                        if( DownloadPart.this.status!=2){
                            DownloadPart.this.status=3;
                        }
                    }
                }

                @Override
                public void failed(Throwable t) {
                    System.out.print("Response Failed Failed "+ DownloadPart.this.url);
                    t.printStackTrace();
                    DownloadPart.this.status=3;
                }

                @Override
                public void cancelled() {
                    DownloadPart.this.status=3;
                }
            });
        } catch (Exception e) {
            // Errors while preparing or sending the request are logged only when debug logging is
            // on.
            if(GameConfigManager.debugLogging) {
                e.printStackTrace();
            }
        }
    }
}
