/*
 * Static helpers that talk to a remote file service over HTTP. Every request starts in
 * createHttpURLClient, which adds fixed headers, the local IP, an encrypted passport when the Http
 * security scope is active, and any caller headers last. The plain get and post methods return the
 * decoded reply text. The file-service methods post an "app" action with path and baseContext to
 * url + "/" + SERVICE_NAME and turn the text reply into a boolean, number or list. Uploads send
 * FormEntry arrays, and downloads check the fileMD5 response header before unzipping. The
 * breakpoint methods split a file into segments and keep a ".pagerecord" side file, so a transfer
 * that was cut off resumes with only the unfinished segments.
 */
package fox.core.comm.http;

import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;

import fox.core.file.FileAccessor;
import fox.core.security.SecurityManager;
import fox.core.security.SecurityScope;
import fox.core.security.sign.MD5Util;
import fox.core.util.AppUtils;
import fox.core.util.ByteUtil;
import fox.core.util.GZIPUtil;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class HttpRequester {
	
	/**
	 * Separates names in the replies of listRemoteFile and listRemoteFileStamps, and joins the
	 * names sent by batchDownload in includeFiles. It is public and not final, so changing it
	 * changes both the parsing and the request format.
	 */
	public static String LINE_SPLITOR = "\n";
	
	public static final String INSTANT_CONTEXT_PATH = "instant";
	
	/**
	 * Appended after "/" to the caller's base url by each file-service method. directDownload and
	 * directUpload post to the url exactly as given.
	 */
	private static String SERVICE_NAME = "services/fileService";
	
	private static String sessionID = null;

	/**
	 * getPassport returns this when its argument equals lastIP, and overwrites it with a new hex
	 * ciphertext on every other non-empty call.
	 */
	private static String lastPassport = null;
	
	private static String lastIP = null;
	
	/**
	 * Charset for request bodies and for the passport input. get, directUpload, upload and
	 * uploadSegment declare a local named encoding that hides this field and holds the response
	 * charset instead.
	 */
	private static String encoding = "UTF-8";
	
	public static final String GET = "GET";
	
	public static final String POST = "POST";
	
	private static Map<String,Long> tokenRegister = new HashMap<String,Long>();
	
	/**
	 * Counter behind generateTokenID. Being atomic, concurrent callers never receive the same
	 * value.
	 */
	private static AtomicLong tokenSeed = new AtomicLong(0);
	
	/**
	 * Returns 0, 1, 2 and so on in call order. getAndAdd returns the value from before the
	 * increment.
	 */
	private static long generateTokenID(){
		return tokenSeed.getAndAdd(1);
	}
	
	private static String getHost(URL url){
		return url.getHost() + ":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
	}
	
	/**
	 * A null or empty IP yields an empty passport. Otherwise the IP bytes in the field encoding
	 * are encrypted by the SecurityManager cipher and hex-encoded. A cipher failure propagates to
	 * createHttpURLClient's caller.
	 */
	private static String getPassport(String ip)throws Exception{
		if(TextUtils.isEmpty(ip))return "";
		if(ip.equals(lastIP)){
			return lastPassport;
		}
		
		lastPassport = ByteUtil.byte2Hex(SecurityManager.getInstance().getCipher().encrypt(ip.getBytes(encoding)));
		return lastPassport;
	}
	
	/**
	 * Returns a client that is configured but not yet connected, so callers can still add headers
	 * such as Content-Length before connect(). Because headers are set in order, an extHeaders
	 * entry replaces a default with the same key; batchDownload relies on this to swap "gzip" for
	 * "none" in Accept-Encoding.
	 */
	public static HttpURLClient createHttpURLClient(String urlStr,String method, Map<String,String> extHeaders,int timeout)throws Exception{
		URL url = new URL(urlStr);
		HttpURLClient client = new HttpURLClient(url,timeout,encoding);
		client.setRequestMethod(method);
		client.setRequestProperty("Host",getHost(url));
		client.setRequestProperty("Connection", "keep-alive");
		client.setRequestProperty("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		client.setRequestProperty("User-Agent", "Fox");
		client.setRequestProperty("Accept-Encoding", "gzip");
		client.setRequestProperty("Connection", "keep-alive");
		client.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
		client.setRequestProperty("Content-Type","application/x-wwww-form-urlencoded");
		String ip = null;
		// A failure to find the local IP is logged and not thrown. ip then stays null, the IP
		// header is skipped, and any passport becomes "".
		try{
			ip = NetworkUtil.getLocalIP();
			client.setRequestProperty("Phe-Client-IP",ip);
		}catch(Exception e){
			LogHelper.err(HttpRequester.class,e.getMessage());
		}
		
		// The passport header is added only when the security manager has the Http scope
		// registered.
		if(SecurityManager.getInstance().contains(SecurityScope.Http)){
			client.setRequestProperty("Phe-Client-Passport",getPassport(ip));
		}
		
		// Caller headers go on last so they win over the defaults above.
		if(extHeaders != null){
			Iterator<String> it = extHeaders.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				client.setRequestProperty(key,extHeaders.get(key));
			}
		}
		return client;
	}

	/**
	 * 远程服务访问接口
	 * 
	 * @param url
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static String get(String url,int timeout) throws Exception {
		HttpURLClient client = null;
		try {
			// Sends no body and does not look at the response code, so the body of an error page
			// comes back as ordinary text.
			client = HttpRequester.createHttpURLClient(url, HttpRequester.GET, null,timeout);
		    client.connect();
			byte[] outBts = client.read();
			// The response charset comes from the client. The body is gunzipped only when the
			// Content-Encoding header contains "gzip", and decoding happens after the unzip.
			String encoding = client.getResponseContentEncoding();
			String content_encoding = client.getResponseProperty("Content-Encoding");
			if(content_encoding != null && content_encoding.indexOf("gzip") != -1){
				outBts = GZIPUtil.unzip(outBts, 0, outBts.length);
			}
			return new String(outBts,encoding);
		} finally {
			// Runs on success and on failure so the connection is always released.
			if (client != null) {
				client.disconnect();
			}
		}
	}

	/**
	 * 远程服务访问接口(POST形式)
	 * 
	 * @param url
	 * @param header
	 * @param params
	 *            参数列表
	 * @param encoding
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static String post(String url, Map<String,String> header,Map<String, String> params,
			String encoding, int timeout) throws Exception {
		HttpURLClient client = null;
		try {
			client = createHttpURLClient(url,POST,header,timeout);		
			byte[] data = null;
			int contentLength = 0;
			// Parameters are joined as key=value& without URL-encoding, and the trailing "&" is
			// cut off. For example, {a=1, b=2} becomes "a=1&b=2", with pair order set by map
			// iteration. A non-null but empty map makes substring(0, -1) throw.
			if (params != null) {
				StringBuilder urlEncodParams = new StringBuilder();
				for (String key : params.keySet()) {
					String value = params.get(key);
					urlEncodParams.append(key).append("=").append(value)
							.append("&");
				}
				String content = urlEncodParams.substring(0,
						urlEncodParams.length() - 1);
				// The body is encoded with the caller's encoding. With null params, data stays
				// null, Content-Length is 0 and nothing is written.
				data = content.getBytes(encoding);
				contentLength = data.length;
			}
			// Replaces the form Content-Type set by createHttpURLClient. This and Content-Length
			// must be set before connect().
			client.setRequestProperty("Content-Type","text/plain; charset="+encoding);
			client.setRequestProperty("Content-Length", String.valueOf(contentLength));
			client.connect();
			if (data != null) {
				client.write(data);
				client.flush();
			}
			
			byte[] outBts = client.read();
			// The body is unzipped before the status check, so the error text in the exception is
			// readable as well.
			String content_encoding = client.getResponseProperty("Content-Encoding");
			if(content_encoding != null && content_encoding.indexOf("gzip") != -1){
				outBts = GZIPUtil.unzip(outBts, 0, outBts.length);
			}
			String _encoding = client.getResponseContentEncoding();
			int resCode = client.getResponseCode();
			// Only 200 counts as success. Any other code throws an Exception carrying the code and
			// the decoded body.
			if (client.getResponseCode() == 200) {
				return new String(outBts, _encoding);
			} else {
				String msg = "resCode:" + resCode + " ,resMsg:"
						+ new String(outBts, _encoding);
				throw new Exception(msg);
			}
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}

	}
	
	/**
	 * 判断远程文件是否存在
	 * @param url
	 * @param path
	 * @param baseContext
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static boolean isRemoteFileExists(String url,String path,String baseContext,int timeout)throws Exception{
		// An empty header map leaves only the defaults from createHttpURLClient. The "app"
		// parameter selects the server action.
		String _url = url +"/" + SERVICE_NAME;
		Map<String,String> header = new HashMap<String,String>();
		Map<String,String> param = new HashMap<String,String>();
		param.put("app", "fileExists");
		param.put("path", path);
		param.put("baseContext", baseContext);
		String state = HttpRequester.post(_url, header, param, encoding,timeout);
		// Only a reply of "true", in any letter case, gives true. Any other text gives false,
		// while a non-200 status throws from post.
		if("true".equalsIgnoreCase(state)){
			return true;
		}
		return false;
	}
	
	/**
	 * 删除远程文件
	 * @param url
	 * @param path
	 * @param baseContext
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static boolean deleteRemoteFile(String url,String path,String baseContext,int timeout)throws Exception{
		String _url = url +"/" + SERVICE_NAME;
		Map<String,String> header = new HashMap<String,String>();
		Map<String,String> param = new HashMap<String,String>();
		param.put("app", "removeFile");
		param.put("path", path);
		param.put("baseContext", baseContext);
		// Same reply rule as isRemoteFileExists: "true" in any case means the removal succeeded.
		String state = HttpRequester.post(_url, header, param, encoding,timeout);
		if("true".equalsIgnoreCase(state)){
			return true;
		}
		return false;
	}
	
	/**
	 * 列出远程文件
	 * @param url
	 * @param path
	 * @param baseContext
	 * @param pathFormat
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static String[] listRemoteFile(String url,String path, String baseContext, String pathFormat,int timeout) throws Exception{
		String _url = url +"/" + SERVICE_NAME;
		Map<String,String> header = new HashMap<String,String>();
		Map<String,String> param = new HashMap<String,String>();
		param.put("app", "list");
		param.put("path", path);
		param.put("baseContext", baseContext);
		param.put("pathFormat", pathFormat);
		// Each line of the reply becomes one array element.
		String content = HttpRequester.post(_url, header, param, encoding,timeout);
		return StringUtil.split(content, LINE_SPLITOR);
	}
	
	/**
	 * 获得远程文件大小
	 * @param url
	 * @param path
	 * @param baseContext
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static long getRemoteFileSize(String url,String path,String baseContext,int timeout)throws Exception{
		String _url = url +"/" + SERVICE_NAME;
		Map<String,String> header = new HashMap<String,String>();
		Map<String,String> param = new HashMap<String,String>();
		param.put("app", "getSize");
		param.put("path", path);
		param.put("baseContext", baseContext);
		String length = HttpRequester.post(_url, header, param, encoding,timeout);
		// The reply must be a decimal number, or parseLong throws NumberFormatException.
		// breakpointDownload treats a result of -1 as failure.
		return Long.parseLong(length);
	}
	
	/**
	 * 获得远程文件时间戳
	 * @param url
	 * @param path
	 * @param baseContext
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static String getRemoteFileStamp(String url, String path,String baseContext, int timeout) throws Exception{
		String _url = url +"/" + SERVICE_NAME;
		Map<String,String> header = new HashMap<String,String>();
		Map<String,String> param = new HashMap<String,String>();
		param.put("app", "getStamp");
		param.put("path", path);
		param.put("baseContext", baseContext);
		// The stamp text is returned as received, with no parsing.
		String stamp = HttpRequester.post(_url, header, param, encoding,timeout);
		return stamp;
	}
	
	/**
	 * 列出远程文件时间戳
	 * @param url
	 * @param path
	 * @param baseContext
	 * @param pathFormat
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static String[] listRemoteFileStamps(String url,String path, String baseContext, String pathFormat,int timeout) throws Exception{
		String _url = url +"/" + SERVICE_NAME;
		Map<String,String> header = new HashMap<String,String>();
		Map<String,String> param = new HashMap<String,String>();
		param.put("app", "listStamp");
		param.put("path", path);
		param.put("baseContext", baseContext);
		param.put("pathFormat", pathFormat);
		// Same line splitting as listRemoteFile, one stamp entry per line.
		String content = HttpRequester.post(_url, header, param, encoding,timeout);
		return StringUtil.split(content, LINE_SPLITOR);
	}

	/**
	 * Each of these three helpers appends a fixed suffix to the full path. For example, "/d/a.bin"
	 * gives "/d/a.bin.tmp", ".zip" or ".pagerecord", placing the working file beside the target.
	 */
	private final static File getTempFile(String localPath){
		return new File(localPath + ".tmp");
	}
	
	private final static File getZipFile(String localPath){
		return new File(localPath + ".zip");
	}

	private final static File getPageRecord(String localPath) {
		return new File(localPath + ".pagerecord");
	}

	/**
	 * 直接下载文件
	 * @param url
	 * @param outStream
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static boolean directDownload(String url,OutputStream outStream,int timeout)throws Exception{
		// The given stream is always closed here, on success and on failure. Transfer errors are
		// logged and rethrown, so true is the only value ever returned.
		HttpURLClient client = null;
		try {
			client = HttpRequester.createHttpURLClient(url, HttpRequester.GET,null,timeout);
			client.connect();
			// The response is streamed straight into outStream without gunzipping or a status
			// check.
			client.read(outStream);
			outStream.flush();
		} catch (Exception e) {
			LogHelper.err(HttpRequester.class,e.getMessage());
			throw e;
		} finally {
			// Close errors are only logged, so they never hide the original exception.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class,e.getMessage());
				}
			}
			if (client != null) {
				try {
					client.disconnect();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class,e.getMessage());
				}
			}
		}
		return true;
	}
	
	/**
	 * Creates missing parent directories first. The FileOutputStream is created before any
	 * request, so the target is truncated even if the download later fails.
	 */
	public static boolean directDownload(String url,File saveFile,int timeout)throws Exception{
		File parentFile = saveFile.getParentFile();
		if(parentFile != null && !parentFile.isDirectory()){
			parentFile.mkdirs();
		}
		
		return directDownload(url,new BufferedOutputStream(new FileOutputStream(saveFile)),timeout);
	}
	
	/**
	 * 直接上传文件
	 * @description 
	 * @param url 远程服务接口
	 * @param savePath 远程目标存储目录
	 * @param fileName 远程目标文件名
	 * @param localFile 本地待上传文件
	 * @param timeout 超时时间
	 * @return
	 * @throws Exception
	 */
	public static String directUpload(String url,String savePath,String fileName,File localFile,int timeout)throws Exception{
		// A directory is zipped into a sibling ".zip" file. That file is sent and then deleted in
		// the finally block.
		boolean needDelFile = false;
		if(localFile.isDirectory()){
			File zip = getZipFile(localFile.getAbsolutePath());
			GZIPUtil.zipDirectory(localFile,zip, "");
			localFile = zip;
			needDelFile = true;
		}
		
		// Anything that is not a regular file, including a path that does not exist, throws
		// FileNotFoundException before any request is made.
		if(localFile == null || !localFile.isFile())throw new FileNotFoundException(localFile.getAbsolutePath());
		// A null or empty fileName falls back to the local name, which is the ".zip" name when a
		// directory was given.
		if(fileName == null || fileName.length() == 0){
			fileName = localFile.getName();
		}
		InputStream in = null;
		try{
			in = new BufferedInputStream(new FileInputStream(localFile));
			return directUpload(url,savePath,fileName,in,timeout);
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(Exception e){}
			}
			if(needDelFile){
				FileAccessor.getInstance().deleteFile(localFile);
			}
		}
	}
	
	/**
	 * @description 直接上传文件
	 * @param url 远程服务接口
	 * @param savePath 远程目标存储目录
	 * @param fileName 远程目标文件名
	 * @param in 输入流
	 * @param timeout 超时时间
	 * @return
	 * @throws Exception
	 */
	public static String directUpload(String url,String savePath,String fileName,InputStream in,int timeout)throws Exception{
		// Sends four multipart parts and no baseContext, posting to url as given without
		// SERVICE_NAME appended. The reply text is returned unparsed.
		FormEntry[] entries = new FormEntry[4];
		entries[0] = new FormEntry("app","uploadFile","text/plain");
		entries[1] = new FormEntry("savePath",savePath,"text/plain");
		entries[2] = new FormEntry("fileName",fileName,"text/plain");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int numRead = 0;
		// The whole stream is buffered in memory 1024 bytes at a time before connecting. The
		// stream is read to its end but not closed here.
		while((numRead = in.read(buff)) != -1){
			bos.write(buff, 0, numRead);
		}
		byte[] data = bos.toByteArray();
		entries[3] = new FormEntry("file",fileName,data,"application/octet-stream");
		
	
		HttpURLClient client = null;
		try {
			client = HttpRequester.createHttpURLClient(url, HttpRequester.POST, null,timeout);
			
			client.connect();
			client.write(entries);
			
			byte[] outBts = client.read();
			String encoding = client.getResponseContentEncoding();
			int resCode = client.getResponseCode();
			// The status is checked before unzipping, so the error message holds the raw, possibly
			// gzipped, bytes.
			if (resCode != 200) {
				String msg = "resCode:" + resCode + " ,resMsg:" + new String(outBts, encoding);
				throw new Exception(msg);
			}
			String content_encoding = client.getResponseProperty("Content-Encoding");
			if(content_encoding != null && content_encoding.indexOf("gzip") != -1){
				outBts = GZIPUtil.unzip(outBts, 0, outBts.length);
			}
			return new String(outBts,encoding);
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
	}
	
	/**
	 * 下载文件
	 * @param url
	 * @param remotePath
	 * @param targetFile
	 * @param baseContext
	 * @param timeount
	 * @return
	 * @throws Exception
	 */
	public static boolean download(String url, String remotePath, File targetFile,String baseContext, int timeount)throws Exception{
		// Creates the parent directories and opens the target, truncating it before the request.
		// The stream is closed in finally, and close errors are only logged.
		File dir = targetFile.getParentFile();
		if(dir != null && !dir.isDirectory()){
			dir.mkdirs();
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
		try{
			return download(url,remotePath,out,baseContext,timeount);
		}finally{
			try{
				out.close();
			}catch(Exception e){
				LogHelper.err(HttpRequester.class, e.getMessage());
			}
		}
	}
	
	/**
	 * 下载文件
	 * @param url
	 * @param remotePath
	 * @param targetStream
	 * @param baseContext
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static boolean download(String url, String remotePath,OutputStream targetStream, String baseContext, int timeout)throws Exception{
		// Reassigns only the local copy of url.
		url +=  "/" + SERVICE_NAME;
		Map<String,String> header = new HashMap<String,String>();
		Map<String,String> param = new HashMap<String,String>();
		param.put("app", "downloadFile");
		param.put("path", remotePath);
		param.put("baseContext", baseContext);
		// Asks the server to send a fileMD5 header, which is checked below.
		param.put("checkValidity", "true");
		HttpURLClient client = null;
		try {
			client = createHttpURLClient(url,POST,header,timeout);
				
			byte[] data = null;
			int contentLength = 0;
			if (param != null) {
				StringBuilder urlEncodParams = new StringBuilder();
				for (String key : param.keySet()) {
					String value = param.get(key);
					urlEncodParams.append(key).append("=").append(value)
							.append("&");
				}
				String content = urlEncodParams.substring(0,
						urlEncodParams.length() - 1);
				data = content.getBytes(encoding);
				contentLength = data.length;
			}
			
			client.setRequestProperty("Content-Type","text/plain; charset="+encoding);
			client.setRequestProperty("Content-Length", String.valueOf(contentLength));
			client.connect();
			if (data != null) {
				client.write(data);
				client.flush();
			}
			
			byte[] outBts = client.read();
			String _encoding = client.getResponseContentEncoding();
			int resCode = client.getResponseCode();
			if (client.getResponseCode() != 200) {
				String msg = "resCode:" + resCode + " ,resMsg:"+ new String(outBts, _encoding);
				throw new Exception(msg);
			}
			
			// The MD5 is taken over the bytes as received, before any gunzip, and must equal the
			// fileMD5 header. A missing header also fails, because equals(null) is false.
			String serverMD5 = client.getResponseProperty("fileMD5");
			String clientMD5 = MD5Util.digestMD5(outBts) ;
			if(!clientMD5.equals(serverMD5)){
				String msg = "下载文件失败,文件["+remotePath+"]检验失败,remoteMD5:"+serverMD5+",localMD5:"+clientMD5;
				LogHelper.err(HttpRequester.class, msg);
				throw new Exception(msg);
			}
			
			String content_encoding = client.getResponseProperty("Content-Encoding");
			if(content_encoding != null && content_encoding.indexOf("gzip") != -1){
				outBts = GZIPUtil.unzip(outBts, 0, outBts.length);
			}
			// Writes the whole file in one call. The target stream is flushed but left open for
			// the caller.
			targetStream.write(outBts);
			targetStream.flush();
			return true;
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
	}

	/**
	 * 上传文件
	 * @param url 		服务地址
	 * @param savePath 	服务器文件保存的相对路径
	 * @param fileName	文件名
	 * @param sourceFile 上传的文件
	 * @param baseContext 
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static boolean upload(String url, String savePath,String fileName,File sourceFile,String baseContext, int timeout) throws Exception {
		// Directories are zipped and the zip deleted afterwards, as in directUpload. A source that
		// is still not a regular file returns false without sending anything.
		boolean needDelFile = false;
		if(sourceFile.isDirectory()){
			File zip = getZipFile(sourceFile.getAbsolutePath());
			GZIPUtil.zipDirectory(sourceFile,zip, "");
			sourceFile = zip;
			needDelFile = true;
		}
		
		if (sourceFile != null && sourceFile.isFile()) {
			if(fileName == null || fileName.length() == 0){
				fileName = sourceFile.getName();
			}
			
			InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(sourceFile));
				return upload(url, savePath, fileName, in, baseContext,timeout);
			}finally {
				if (in != null) {
					try {
						in.close();
					}catch (Exception e) {}
				}
				if(needDelFile){
					//clear
					FileAccessor.getInstance().deleteFile(sourceFile);
				}
			}
		} 
		return false;
		
	}

	/**
	 * 上传文件
	 * @param url		服务地址 
	 * @param savePath  服务器文件保存的相对路径
	 * @param fileName	文件名
	 * @param in		上传文件流
	 * @param baseContext
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static boolean upload(String url, String savePath, String fileName, InputStream in, String baseContext, int timeout) throws Exception {
		// Unlike directUpload, this sends six parts, including baseContext and checkValidity, to
		// the file service.
		url += "/" + SERVICE_NAME;
		FormEntry[] entries = new FormEntry[6];
		entries[0] = new FormEntry("app","uploadFile","text/plain");
		entries[1] = new FormEntry("savePath",savePath,"text/plain");
		entries[2] = new FormEntry("fileName",fileName,"text/plain");
		entries[3] = new FormEntry("baseContext",baseContext,"text/plain");
		entries[4] = new FormEntry("checkValidity","true","text/plain");
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int numRead = 0;
		// The whole input is buffered in memory before the request, and the stream is not closed
		// here.
		while((numRead = in.read(buff)) != -1){
			bos.write(buff, 0, numRead);
		}
		byte[] data = bos.toByteArray();
		entries[5] = new FormEntry("file",fileName,data,"application/octet-stream");
		
		HttpURLClient client = null;
		try {
			client = HttpRequester.createHttpURLClient(url, HttpRequester.POST, null,timeout);
			
			client.connect();
			client.write(entries);
			
			byte[] outBts = client.read();
			String encoding = client.getResponseContentEncoding();
			int resCode = client.getResponseCode();
			if (resCode != 200) {
				String msg = "resCode:" + resCode + " ,resMsg:" + new String(outBts, encoding);
				throw new Exception(msg);
			}
			String content_encoding = client.getResponseProperty("Content-Encoding");
			if(content_encoding != null && content_encoding.indexOf("gzip") != -1){
				outBts = GZIPUtil.unzip(outBts, 0, outBts.length);
			}
			String status = new String(outBts,encoding);
			// Only a body of "true", in any case, gives true. Any other 200 reply gives false, and
			// a non-200 status throws.
			if("true".equalsIgnoreCase(status)){
				return true;
			}else{
				return false;
			}
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
	}
	
	/**
	 * 批量下载文件
	 * @param url
	 * @param remotePath
	 * @param files
	 * @param targetFile
	 * @param baseContext
	 * @param runtimePack
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	public static boolean batchDownload(String url,String remotePath,String[] files, File targetFile, String baseContext, boolean runtimePack,int timeout)throws Exception{
		url +=  "/" + SERVICE_NAME;
		Map<String,String> header = new HashMap<String,String>();
		// Replaces the default "gzip", which is why the reply below is written without unzipping.
		header.put("Accept-Encoding", "none");
		
		Map<String,String> param = new HashMap<String,String>();
		param.put("app", "downloadFiles");
		param.put("baseContext", baseContext);
		param.put("checkValidity", "true");
		param.put("path", remotePath);		
		// Names are joined without a trailing separator. For example, {"a", "b"} becomes "a" +
		// LINE_SPLITOR + "b", and an empty array sends "".
		StringBuilder s = new StringBuilder();
		for(int index = 0;index < files.length;index++){
			s.append(files[index]);
			if(index < files.length - 1){
				s.append(LINE_SPLITOR);
			}
		}
		param.put("includeFiles", s.toString());
		s = null;
		
		HttpURLClient client = null;
		OutputStream out = null;
		
		// The archive first lands in targetFile.tmp, which the finally block deletes whether or
		// not unpacking succeeds.
		File tempFile = getTempFile(targetFile.getAbsolutePath());
		File parent = tempFile.getParentFile();
		if(parent != null && !parent.exists()){
			parent.mkdirs();
		}
		try {
			client = createHttpURLClient(url,POST,header,timeout);
			byte[] data = null;
			int contentLength = 0;
			if (param != null) {
				StringBuilder urlEncodParams = new StringBuilder();
				for (String key : param.keySet()) {
					String value = param.get(key);
					urlEncodParams.append(key).append("=").append(value)
							.append("&");
				}
				String content = urlEncodParams.substring(0,
						urlEncodParams.length() - 1);
				data = content.getBytes(encoding);
				contentLength = data.length;
			}
			
			client.setRequestProperty("Content-Type","text/plain; charset="+encoding);
			client.setRequestProperty("Content-Length", String.valueOf(contentLength));
			client.connect();
			if (data != null) {
				client.write(data);
				client.flush();
			}
			
			byte[] outBts = client.read();
			String _encoding = client.getResponseContentEncoding();
			int resCode = client.getResponseCode();
			if (client.getResponseCode() != 200) {
				String msg = "resCode:" + resCode + " ,resMsg:"+ new String(outBts, _encoding);
				throw new Exception(msg);
			}
			
			// One MD5 check covers the whole archive reply. A mismatch is logged and thrown before
			// anything touches the disk.
			String serverMD5 = client.getResponseProperty("fileMD5");
			String clientMD5 = MD5Util.digestMD5(outBts) ;
			if(!clientMD5.equals(serverMD5)){
				String msg = "批量下载文件失败,文件["+remotePath+"]检验失败,remoteMD5:"+serverMD5+",localMD5:"+clientMD5;
				LogHelper.err(HttpRequester.class, msg);
				throw new Exception(msg);
			}
			// Closed here so the archive is complete on disk before unzipping. The finally block
			// closes the stream again and only logs any error.
			out = new BufferedOutputStream(new FileOutputStream(tempFile));
			out.write(outBts);
			if(out != null){
				out.close();
			}
			
			try{//先按GBK文件名解压
				GZIPUtil.unzipFile(tempFile, targetFile, "GBK");
			}catch(Exception e){//失败后按UTF-8文件名解压
				// If the UTF-8 attempt also fails, its exception propagates, and the temp file is
				// still removed.
				GZIPUtil.unzipFile(tempFile, targetFile, "UTF-8");
			}
			return true;
		} finally {
			if(out != null){
				try{
					out.close();
				}catch(Exception e){
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}
			
			if (client != null) {
				try{
					client.disconnect();
				}catch(Exception e){
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}
			
			tempFile.delete();
		}
	}
	
	/**
	 * 断点上传文件
	 * @param url			远程服务地址
	 * @param remoteSavePath	远程服务目录
	 * @param remoteFileName	远程服务文件名
	 * @param sourceFile		本地资源
	 * @param baseContext
	 * @param timeout
	 * @param segSize      每次连接上传的文件字节大小(KB),默认 5M
	 * @param callback
	 * @return
	 * @throws Exception
	 */
	public static boolean breakpointUpload(String url,String remoteSavePath,String remoteFileName,File sourceFile,String baseContext,int timeout,int segSize,ICallback callback)throws Exception{
		// Directories are zipped first, and the zip is deleted in finally.
		boolean needDelFile = false;
		if(sourceFile.isDirectory()){
			File zip = getZipFile(sourceFile.getAbsolutePath());
			GZIPUtil.zipDirectory(sourceFile, zip,"");
			sourceFile = zip;
			needDelFile = true;
		}
		
		// Returns false without contacting the server when there is no regular file to send.
		if (sourceFile == null || !sourceFile.isFile()) {
			if(AppUtils.isDebug()){
				LogHelper.info(HttpRequester.class,"文件["+sourceFile.getPath()+"]不存在");
			}
			return false;
		}
		
		long baseIndex = 0;
		// Only a null name is replaced. An empty string is sent as it is.
		if(remoteFileName == null){
			remoteFileName = sourceFile.getName();
		}
		final long fileLength = sourceFile.length();
		// Default size is 5 * 1024 * 1024 = 5,242,880 bytes. It is overwritten by the record or by
		// segSize below.
		int segmentSize = 5 * 1024 * 1024; //5M
		int segmentCount = 0;
		byte[] buff = null;
		boolean needInit = true;

		// The record holds an 8-byte file length at offset 0, a 4-byte segment size at offset 8,
		// and one flag byte per segment from offset 12, where 1 means the segment is done.
		File pageRecord = getPageRecord(sourceFile.getAbsolutePath());
		RandomAccessFile in = null;
		if (pageRecord.exists()) {
			in = new RandomAccessFile(pageRecord, "rw");
			in.seek(0);
			byte[] fileLengthBuff = new byte[8];
			in.read(fileLengthBuff);
			long _fileLength = ByteUtil.byteArray2Long(fileLengthBuff, 0);
			// A record is reused only when the stored length equals the current file length. The
			// stored segment size then wins over the segSize argument.
			if (fileLength == _fileLength) {
				//读取分包大小
				byte[] pageSizeBuff = new byte[4];
				in.read(pageSizeBuff);
				segmentSize = ByteUtil.byteArray2Int(pageSizeBuff,0);
				
				// Ceiling division. For example, a 12 MiB file with 5 MiB segments gives 2 full
				// segments plus a remainder, so 3.
				segmentCount = (int) (fileLength / segmentSize);
				if (fileLength % segmentSize > 0){
					segmentCount++;
				}
								
				buff = new byte[segmentCount];
				in.read(buff);
				pageSizeBuff = null;
				
				needInit = false;
			}else{
				LogHelper.info(HttpRequester.class, "服务器文件已经修改，重新上传");
			}
		}
		
		//初始化传送包
		if (needInit) {
			// Releases the old record handle before it is reopened and rewritten.
			if (in != null) {
				in.close();
			}
			//计算分包
			segmentSize = segSize == -1 ? 5 * 1024 * 1024 : segSize * 1024;
			segmentCount = (int) (fileLength / segmentSize);
			if (fileLength % segmentSize > 0) {
				segmentCount++;
			}
			in = new RandomAccessFile(pageRecord, "rw");
			in.seek(0);
			in.write(ByteUtil.long2byteArray(fileLength));
			in.write(ByteUtil.int2byteArray(segmentSize));
			buff = new byte[segmentCount];
			in.write(buff);// 分包完成标记，初始全部为0
		}
		int segmentIndex = 0;
		boolean isSuccess = false;
		RandomAccessFile raf = null; 
		try {
			raf = new RandomAccessFile(sourceFile, "rw");
			while (baseIndex < fileLength) {
				// A finished segment is skipped but still moves the offset forward by a full
				// segment size, so the offsets stay aligned with the flags.
				if (buff[segmentIndex] == 1) {
					segmentIndex++;
					baseIndex += segmentSize;
					continue;
				}
				// Only the last segment can be shorter. With 12 MiB in 5 MiB segments, the third
				// starts at 10 MiB and is 2 MiB long.
				long buffLength = segmentSize;
				if ((fileLength-baseIndex) < buffLength) {
					buffLength = fileLength-baseIndex;
				}
				raf.seek(baseIndex);
				byte[] segmentBuff = new byte[(int)buffLength];
				raf.read(segmentBuff);
				
				// A reply other than "true" becomes an exception, so the flag below is left at 0
				// and the segment is resent on the next run.
				if (!uploadSegment(url, remoteSavePath, remoteFileName, segmentBuff,baseIndex,buffLength,baseContext,timeout)) {
					throw new Exception("上传分包失败,index:" + baseIndex);
				}

				// The flag offset is 12 + segmentIndex, past the 8-byte length and the 4-byte
				// size. It is written only after the server has accepted the segment.
				in.seek(Long.parseLong("" + (12 + segmentIndex)));
				buff[segmentIndex] = 1;
				in.write(new byte[] { 1 });
				
				segmentIndex++;
				baseIndex += segmentSize;
				segmentBuff = null;
				// After the last segment, both files are closed and the record is deleted. The
				// method then reports the result of that delete.
				if (segmentIndex == segmentCount) {
					in.close();
					in = null;
					raf.close();
					raf = null;
					isSuccess = pageRecord.delete();
					pageRecord = null;
				}
				// Progress is reported with status "0", the number of segments processed so far
				// and the total. Callback errors are logged so they cannot stop the transfer.
				if (callback != null) {
					try {
						JSONObject param = new JSONObject();
						param.put("index", segmentIndex);
						param.put("totalCount", segmentCount);
						callback.run("0","",param);
					} catch (Exception e) {
						LogHelper.err(HttpRequester.class,e.getMessage());
					}
				}
				
			}
		}catch (Exception e) {
			LogHelper.err(HttpRequester.class,e.getMessage());
			if (callback != null) {
				// Failures are reported with status "2" and the message, then rethrown.
				callback.run("2", e.getMessage(),"");
			}

			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class,e.getMessage());
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class,e.getMessage());
				}
			}
			if(needDelFile){
				//clear
				FileAccessor.getInstance().deleteFile(sourceFile);
			}
		}
		return isSuccess;
	}
	
	
	/**
	 * 分段上传资源
	 * @param url
	 * @param remoteSavePath
	 * @param remoteFileName
	 * @param data
	 * @param index
	 * @param length
	 * @param baseContext
	 * @param timeout
	 * @return
	 * @throws Exception
	 */
	private static boolean uploadSegment(String url,String remoteSavePath, String remoteFileName,byte[] data,long index,long length,String baseContext,long timeout)throws Exception{
		// A negative offset or a non-positive length returns false without a request.
		if(index < 0 || length <= 0){
			return false;
		}
		
		url += "/" + SERVICE_NAME;
		FormEntry[] entries = new FormEntry[7];
		entries[0] = new FormEntry("app","pagingUploadFile","text/plain");
		entries[1] = new FormEntry("savePath",remoteSavePath,"text/plain");
		entries[2] = new FormEntry("baseContext",baseContext,"text/plain");
		entries[3] = new FormEntry("checkValidity","true","text/plain");
		// index is the byte offset and length the byte count of this segment within the remote
		// file.
		entries[4] = new FormEntry("index",String.valueOf(index),"text/plain");
		entries[5] = new FormEntry("length",String.valueOf(length),"text/plain");
		
		entries[6] = new FormEntry("file",remoteFileName,data,"application/octet-stream");
		
		HttpURLClient client = null;
		try {
			// The long timeout is narrowed to int for the client.
			client = HttpRequester.createHttpURLClient(url, HttpRequester.POST, null,(int)timeout);
			
			client.connect();
			client.write(entries);
			
			byte[] outBts = client.read();
			String encoding = client.getResponseContentEncoding();
			int resCode = client.getResponseCode();
			if (resCode != 200) {
				String msg = "resCode:" + resCode + " ,resMsg:" + new String(outBts, encoding);
				throw new Exception(msg);
			}
			String content_encoding = client.getResponseProperty("Content-Encoding");
			if(content_encoding != null && content_encoding.indexOf("gzip") != -1){
				outBts = GZIPUtil.unzip(outBts, 0, outBts.length);
			}
			String status = new String(outBts,encoding);
			if("true".equalsIgnoreCase(status)){
				return true;
			}else{
				return false;
			}
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
	}
	
	
	/**
	 * 断点下载文件
	 * @param url  		 远程服务地址
	 * @param remoteFilePath 远程服务器资源路径
	 * @param localFile      本地存储文件路径
	 * @param baseContext
	 * @param timeout
	 * @param segSize        每次下载文件字节大小（KB）,默认5M
	 * @param callback       进度回调
	 * @return
	 * @throws Exception
	 */
	public static boolean breakpointDownload(String url,String remoteFilePath,File localFile,String baseContext,int timeout,int segSize,ICallback callback)throws Exception{
		// A non-200 reply or non-numeric text throws from getRemoteFileSize, so only an explicit
		// -1 reaches the check below.
		long fileLength = getRemoteFileSize(url, remoteFilePath,baseContext, timeout);
		if(fileLength == -1){
			LogHelper.err(HttpRequester.class, "获取文件大小失败");
			return false;
		}
		
		// An empty remote file reports 0 of 0 and returns true without creating any local file.
		if(fileLength == 0){
			if (callback != null) {
				try {
					JSONObject param = new JSONObject();
					param.put("index", 0);
					param.put("totalCount", 0);
					callback.run("0","",param);
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class,e.getMessage());
				}
			}
			return true;
		}
		
		File parent = localFile.getParentFile();
		if(parent != null && !parent.exists()){
			parent.mkdirs();
		}
		
		long baseIndex = 0;
		int segmentSize = 5 * 1024 * 1024; //5M
		int segmentCount = 0;
		byte[] buff = null;

		boolean isNew = true;
		String localFilePath = localFile.getAbsolutePath();
		// The record sits beside the local target and uses the same layout as in breakpointUpload.
		// A size change on the server restarts the transfer from scratch.
		File pageRecord = getPageRecord(localFilePath);
		RandomAccessFile in = null;
		if (pageRecord.exists()) {
			in = new RandomAccessFile(pageRecord, "rw");
			in.seek(0);
			byte[] fileLengthBuff = new byte[8];
			in.read(fileLengthBuff);
			long _fileLength = ByteUtil.byteArray2Long(fileLengthBuff, 0);
			if (fileLength == _fileLength) {
				isNew = false;
				//读取分包大小
				byte[] pageSizeBuff = new byte[4];
				in.read(pageSizeBuff);
				segmentSize = ByteUtil.byteArray2Int(pageSizeBuff,0);
				
				segmentCount = (int) (fileLength / segmentSize);
				if (fileLength % segmentSize > 0){
					segmentCount++;
				}
				
				buff = new byte[segmentCount];
				in.read(buff);
				pageSizeBuff = null;
			}else{
				LogHelper.err(HttpRequester.class, "服务器文件已经修改，重新下载");
			}
		}
		
		if(isNew){
			if (in != null) {
				in.close();
			}
			// Same sizing as the upload: segSize is in KB, and -1 selects 5 MiB.
			segmentSize = segSize == -1 ? 5 * 1024 * 1024 : segSize * 1024;
			segmentCount = (int) (fileLength / segmentSize);
			if (fileLength % segmentSize > 0) {
				segmentCount++;
			}
			in = new RandomAccessFile(pageRecord, "rw");
			in.seek(0);
			in.write(ByteUtil.long2byteArray(fileLength));
			in.write(ByteUtil.int2byteArray(segmentSize));
			buff = new byte[segmentCount];
			in.write(buff);// 分包完成标记，初始全部为0
		}
		
		int segmentIndex = 0;
		RandomAccessFile raf = null;
		boolean isSuccess = false;
		// Segments are written into localFile.tmp, which replaces the target only after the last
		// segment.
		File tempFile = getTempFile(localFilePath);
		try {
			raf = new RandomAccessFile(tempFile, "rw");
			// A fresh transfer truncates the temp file. A resumed one keeps the bytes of segments
			// that are already flagged.
			if (isNew) {
				raf.setLength(0);
			}
			while (baseIndex < fileLength) {
				if (buff[segmentIndex] == 1) {
					segmentIndex++;
					baseIndex += segmentSize;
					continue;
				}
				long buffLength = segmentSize;
				if ((fileLength-baseIndex) < buffLength) {
					buffLength = fileLength-baseIndex;
				}
				
				//下载分包
				byte[] segmentBuff = downloadSegment(url, remoteFilePath,localFile,baseContext, timeout,baseIndex,buffLength);
				// Each segment is written at its own offset, so segments can fill the temp file in
				// any order.
				raf.seek(baseIndex);
				raf.write(segmentBuff);
				
				// The flag is set only after the bytes are in the temp file. An interruption
				// before this point re-downloads the segment.
				in.seek(Long.parseLong("" + (12 + segmentIndex)));
				buff[segmentIndex] = 1;
				in.write(new byte[] { 1 });
				segmentIndex++;
				baseIndex += segmentSize;
				segmentBuff = null;
				if (segmentIndex == segmentCount) {
					in.close();
					in = null;
					raf.close();
					raf = null;

					// Success requires deleting the record, removing any old local file, and
					// renaming the temp file. If the delete or the rename fails, false is
					// returned.
					isSuccess = pageRecord.delete();
					if (isSuccess) {
						if (localFile.exists()) {
							localFile.delete();
						}
						isSuccess = tempFile.renameTo(localFile);
					}
					pageRecord = null;
				}
				//回调
				if (callback != null) {
					try {
						JSONObject param = new JSONObject();
						param.put("index", segmentIndex);
						param.put("totalCount", segmentCount);
						callback.run("0","",param);
					} catch (Exception e) {
						LogHelper.err(HttpRequester.class,e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			LogHelper.err(HttpRequester.class,e.getMessage());
			if (callback != null) {
				// Same error contract as the upload: status "2" with the message, then the
				// exception is rethrown.
				callback.run("2", e.getMessage(),"");
			}
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class,e.getMessage());
				}
			}
			if (raf != null) {
				try {
					raf.close();	
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class,e.getMessage());
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 下载资源分块
	 * @param url
	 * @param path
	 * @param targetFile
	 * @param baseContext
	 * @param timeount
	 * @param startIndex
	 * @param size
	 * @return
	 * @throws Exception
	 */
	private static byte[] downloadSegment(String url, String path, File targetFile,String baseContext, int timeount,long startIndex, long size)throws Exception {
		// A negative start or a non-positive size returns an empty array without a request.
		if(startIndex < 0 || size <= 0){
			return new byte[0];
		}
		
		url +=  "/" + SERVICE_NAME;
		Map<String,String> header = new HashMap<String,String>();
		Map<String,String> param = new HashMap<String,String>();
		param.put("app", "pagingDownloadFile");
		param.put("path", path);
		param.put("baseContext", baseContext);
		param.put("checkValidity", "true");
		// Asks only for the byte range [startIndex, startIndex + size) of the remote file.
		param.put("index", String.valueOf(startIndex));
		param.put("length", String.valueOf(size));
		
		HttpURLClient client = null;
		byte[] outBts;
		try {
			client = createHttpURLClient(url,POST,header,timeount);
			
			
			byte[] data = null;
			int contentLength = 0;
			if (param != null) {
				StringBuilder urlEncodParams = new StringBuilder();
				for (String key : param.keySet()) {
					String value = param.get(key);
					urlEncodParams.append(key).append("=").append(value)
							.append("&");
				}
				String content = urlEncodParams.substring(0,
						urlEncodParams.length() - 1);
				data = content.getBytes(encoding);
				contentLength = data.length;
			}
			
			client.setRequestProperty("Content-Type","text/plain; charset="+encoding);
			client.setRequestProperty("Content-Length", String.valueOf(contentLength));
			client.connect();
			if (data != null) {
				client.write(data);
				client.flush();
			}

			outBts = client.read();
			String _encoding = client.getResponseContentEncoding();
			int resCode = client.getResponseCode();
			if (client.getResponseCode() != 200) {
				String msg = "resCode:" + resCode + " ,resMsg:"+ new String(outBts, _encoding);
				throw new Exception(msg);
			}
			
			// Each segment has its own MD5 check over the received bytes. A mismatch throws, and
			// its flag stays 0.
			String serverMD5 = client.getResponseProperty("fileMD5");
			String clientMD5 = MD5Util.digestMD5(outBts) ;
			if(!clientMD5.equals(serverMD5)){
				String msg = "下载文件失败,文件["+path+"]检验失败,remoteMD5:"+serverMD5+",localMD5:"+clientMD5;
				LogHelper.err(HttpRequester.class, msg);
				throw new Exception(msg);
			}
			
			String content_encoding = client.getResponseProperty("Content-Encoding");
			if(content_encoding != null && content_encoding.indexOf("gzip") != -1){
				// The returned bytes are unzipped when the reply was gzipped, so their length
				// should match size.
				outBts = GZIPUtil.unzip(outBts, 0, outBts.length);
			}
			
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
		return outBts;
	}
	
	/**
	 * Runs an exists, delete, exists sequence for one path against a local server and prints each
	 * result. The timeout passed is -1.
	 */
	public static void main(String[] args) throws Exception{
		String baseUrl = "http://127.0.0.1:9091";
		boolean state = HttpRequester.isRemoteFileExists(baseUrl,"update/resource/jc.txt", "instant", -1);
		System.out.println(state);
		
		
		 state = HttpRequester.deleteRemoteFile(baseUrl,"update/resource/jc.txt", "instant", -1);
		System.out.println(state);
		
		 state = HttpRequester.isRemoteFileExists(baseUrl,"update/resource/jc.txt", "instant", -1);
		System.out.println(state);
		
	}

}
