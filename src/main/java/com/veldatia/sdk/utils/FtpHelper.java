/*
 * Moves files to and from an FTP server through Apache Commons Net, keeping one FTPClient that
 * every transfer method reuses. The no-argument connectServer gets the host and credentials from
 * the GetFTPInfo endpoint through setArg, while the three-argument overload takes them from the
 * caller. A connect must succeed before any transfer, since the transfer methods use ftpClient
 * without a null check. uploadFile first walks to the remote folder, creating it where needed, and
 * then stores the file by its bare name.
 */
package com.veldatia.sdk.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldatia.sdk.models.FTPInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONObject;

public class FtpHelper {
    private Logger logger = Logger.getLogger("com.veldatia.sdk.utils.FtpHelper");
    private String userName;
    private String password;
    private String ip;
    private Properties property = null;

    /**
     * Null until a connect builds it, and still non-null after closeConnect, so the no-argument
     * connectServer also checks isConnected.
     */
    private FTPClient ftpClient = null;  
    /**
     * GetFTPInfo strips every match of this from the encoded credentials before Base64 decoding;
     * replaceAll reads it as a regular expression.
     */
    private String _ftpCryptKey = "abc";
    
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm");
    
    /**
     * Starts at 1 and goes up on each connect that gets through login, whether the server accepts
     * it or not.
     */
    public int i = 1;

	/**
	 * Returns true at once for a live session; otherwise it reloads credentials and opens a new
	 * one, returning false on a setArg failure, a rejected login or an I/O error.
	 */
	public  boolean connectServer() {
		boolean flag = true;
		if (ftpClient == null || !ftpClient.isConnected()) {
    		try {
    			boolean _setArg = setArg();
    			if (_setArg) {
    				this.ftpClient = new FTPClient();
    				// Set before connect, so commands and path names are sent in GBK.
    				ftpClient.setControlEncoding("GBK");        
    		        ip = ip.replace("ftp://", "");
    		        
    		        int port = FTP.DEFAULT_PORT;    		        
    		        String[] str = ip.split(":");
    		        if (str.length > 1) {
    		        	ip = str[0];
    		            port = Integer.parseInt(str[1]);
    		            ftpClient.connect(ip, port);
    		        } else {
    		            ftpClient.connect(ip);
    		        }

    		        ftpClient.login(userName, password);   		        
    		        ftpClient.enterLocalPassiveMode();
    		        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
    	            // Read after login, so this is the login reply; a rejection disconnects and
    	            // returns false.
    	            int reply = ftpClient.getReplyCode();
		        	ftpClient.setDataTimeout(2*60*1000);
    	            if (!FTPReply.isPositiveCompletion(reply)) {
    	            	ftpClient.disconnect();
    	            	logger.warning("FTP 服务拒绝连接！");
    	            	flag = false;
    	            }
    	        	i++;

    				
    			} else {
    				flag = false;
    			}
		    	
		        

    		} catch (SocketException e) {
    			flag = false;
    			e.printStackTrace();
    			logger.warning("登录ftp服务器 " + ip + " 失败,连接超时！");
    		}  catch (IOException e) {
    			flag = false;
    			e.printStackTrace();
    			logger.warning("登录ftp服务器 " + ip + " 失败，FTP服务器无法打开！");
    		} 
    	} else {
    		flag = true;
    	}
    	return flag;
    }
    
	/**
	 * Closes any earlier session first and parses host:port the same way; unlike the other
	 * overload, it sets neither passive mode nor binary type.
	 */
	public  boolean connectServer(String ftp,String ftpuserName,String ftpPassword) {
		boolean flag = true;
		if (ftpClient != null) {
			this.closeConnect();
		}
		try {				
			this.ftpClient = new FTPClient(); 			
			ftpClient.setControlEncoding("GBK");        
	        ftp = ftp.replace("ftp://", "");
	        
	        int port = FTP.DEFAULT_PORT;    		        
	        String[] str = ftp.split(":");
	        if (str.length > 1) {
	        	ftp = str[0];
	            port = Integer.parseInt(str[1]);
	            ftpClient.connect(ftp, port);
	        } else {
	            ftpClient.connect(ftp);
	        }

	        ftpClient.login(ftpuserName, ftpPassword);   		        
            int reply = ftpClient.getReplyCode();
        	ftpClient.setDataTimeout(2*60*1000);
            if (!FTPReply.isPositiveCompletion(reply)) {
            	ftpClient.disconnect();
            	logger.warning("FTP 服务拒绝连接！");
            	flag = false;
            }
        	i++;

			
		
		    	
		        

    		} catch (SocketException e) {
    			flag = false;
    			e.printStackTrace();
    			logger.warning("登录ftp服务器 " + ip + " 失败,连接超时！");
    		}  catch (IOException e) {
    			flag = false;
    			e.printStackTrace();
    			logger.warning("登录ftp服务器 " + ip + " 失败，FTP服务器无法打开！");
    		} 
    	
    	return flag;
    }
    
	/**
	 * A null host or any exception from GetFTPInfo gives false, and the exception is swallowed.
	 */
	private boolean setArg() {
    	boolean flag = false;
    	try {  
    		FTPInfo ftp = GetFTPInfo();
        	userName = ftp.getFtpUserName();
        	password = ftp.getFtpPassword();
        	ip = ftp.getFtp();	
        	flag = ip != null;
		} catch (Exception e) {
		} 
    	return flag;
    }
	
	
    /**
     * A failed post is rethrown as IOException. Only a status code of "1" plus data fills FTPInfo;
     * otherwise an empty FTPInfo is returned.
     */
    public  FTPInfo GetFTPInfo() throws IOException {
    	FTPInfo ftp = new FTPInfo();
    	
    	String url = "/nds_requests/Common/GetFTPInfo";
		String data ="";
		String _result = "";
		try {
			_result = HttpHelp.post(url, data);
		} catch (Exception e) {			
			e.printStackTrace();
			throw new IOException(e);
		}
		JSONObject result = new JSONObject(_result);
		if (result != null && result.has("status") && result.getJSONObject("status").get("code").toString().equals("1") && result.has("data")) {		
			String jsonData = result.get("data").toString();
			ObjectMapper objectMapper= new ObjectMapper();
			ftp = objectMapper.readValue(jsonData, FTPInfo.class);
			
			// credentials arrive Base64-encoded with the crypt key mixed in
			try {
				String _userName = new String(Base64.getDecoder().decode(ftp.getFtpUserName().replaceAll(_ftpCryptKey, "")), "utf-8");
				ftp.setFtpUserName(_userName);
				String _pwd = new String(Base64.getDecoder().decode(ftp.getFtpPassword().replaceAll(_ftpCryptKey, "")), "utf-8");
				ftp.setFtpPassword(_pwd);
			} catch (Exception e) {
				logger.warning("Base64.getDecoder().decode" + e.getMessage());
			} 
		}
		
		return ftp;
    }
	
    /**
     * Stores the file relative to the current working directory and closes the stream even if
     * storeFile throws; a missing local file throws before any transfer.
     */
    public  boolean beginUploadFile(String remoteFile,
            File localFile) throws IOException {
    	boolean flag = false;
    	InputStream in = new FileInputStream(localFile);
    	try {
    		if (ftpClient.storeFile(remoteFile, in)) {
    			flag = true;
    			
    			logger.warning(localFile.getAbsolutePath() + "上传文件成功！");
    		} else {
    			logger.warning(localFile.getAbsolutePath() + "上传文件失败！");
    		}
    	} finally {
    		in.close();
    	}
    	return flag;
    }
    
    public boolean uploadFile(String local, String remote) throws IOException {
    	boolean flag = true;
    	// For example, "abc/x.zip" gives "x.zip", and CreateDirecroty leaves the session in "abc",
    	// so the file lands there; a name without a slash goes to the current directory.
    	String remoteFileName = remote;
    	if (remote.contains("/")) {
    		remoteFileName = remote.substring(remote.lastIndexOf("/") + 1);
    		boolean directoryCreated = CreateDirecroty(remote);
    		if (directoryCreated == false) {
    			return false;
    		}
    	}
    	File f = new File(local);
    	if(!beginUploadFile(remoteFileName, f)){
    		flag = false;
    	}
    	return flag;
    }
    
    
    

    /**
     * Any exception is logged and gives false. The local file is created or truncated before the
     * transfer, so it can be left empty on failure.
     */
    public  boolean loadFile(String remoteFileName, String localFileName) {
        
    	boolean flag = false;
        BufferedOutputStream buffOut = null;
        try {
        	buffOut = new BufferedOutputStream(new FileOutputStream(localFileName));
			flag = ftpClient.retrieveFile(remoteFileName, buffOut);
		} catch (Exception e) {
			e.printStackTrace();
			logger.warning("本地文件下载失败！" + e.toString());
		} finally {
			try {
				if(buffOut != null) {
					buffOut.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return flag;
    }

    /**
     * Errors are printed, not thrown.
     */
    public void closeConnect() {
        try {
            if (ftpClient != null) {
            	ftpClient.logout();
            	ftpClient.disconnect();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public void setFileType(int fileType) {
        try {
        	ftpClient.setFileType(fileType);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	public boolean changeWorkingDirectory(String directory){
		boolean flag = false;
		try {
			flag = ftpClient.changeWorkingDirectory(directory);
			if(flag){
				logger.warning("进入文件夹" + directory + " 成功！");
			}else{
				logger.warning("进入文件夹" + directory + " 失败！");
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return flag;
	}

	public boolean makeDirectory(String dir) {
		boolean flag = false;
		try {
			flag = ftpClient.makeDirectory(dir);
			if (flag) {
				logger.warning("创建文件夹" + dir + " 成功！");
			} else {
				logger.warning("创建文件夹" + dir + " 失败！");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * For example, "/a/b/f.zip" gives "/a/b/". If that is "/" or can be entered in one step,
	 * nothing is created. Otherwise the leading slash is skipped and each step moves relative to
	 * the current directory: start 1, end 2 gives "a"; start 3, end 4 gives "b"; then indexOf
	 * returns -1, and end <= start stops the walk. Each segment is entered, or created and then
	 * entered, so the session ends in the last folder; a failed create returns false.
	 */
	public boolean CreateDirecroty(String remote) throws IOException {		
		boolean success = true;
		String directory = remote.substring(0, remote.lastIndexOf("/") + 1);
		if (!directory.equalsIgnoreCase("/")&& !changeWorkingDirectory(directory)) {
			int start = 0;
			int end = 0;
			if (directory.startsWith("/")) {
				start = 1;
			} else {
				start = 0;
			}
			end = directory.indexOf("/", start);
			// walk the path one segment at a time, creating missing folders
			while (true) {
				String subDirectory = remote.substring(start, end);
				if (!changeWorkingDirectory(subDirectory)) {
					if (!makeDirectory(subDirectory)) {
						logger.warning("创建目录[" + subDirectory + "]失败");
						System.out.println("创建目录[" + subDirectory + "]失败");
						success = false;
						break;
					} else {
						changeWorkingDirectory(subDirectory);
					}
				}
				if(success == false){
					break;
				}
				start = end + 1;
				end = directory.indexOf("/", start);
				if (end <= start) {
					break;
				}
			}
		}
		return success;
	}
	
	/**
	 * Deletes the local file when retrieveFile reports failure, then always logs out and
	 * disconnects, so another connect is needed before the next transfer.
	 */
	public void downloadFtpFile(String remoteFileName, String savePath) {
		try {
			File localFile = new File(savePath);
			OutputStream os = new FileOutputStream(localFile);
			try {
				boolean retrieved = ftpClient.retrieveFile(remoteFileName, os);
				if (!retrieved) {
					System.out.println("没有找到" + remoteFileName + "---该文件");
					localFile.delete();
				} else {
					System.out.println("=================== save success");
				}
			} finally {
				os.close();
				ftpClient.logout();
				ftpClient.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	/**
	 * Example run: connect with server-provided credentials, set binary type, upload a local zip
	 * into the remote folder "abc", then close.
	 */
	public static void main(String[] args) {
		FtpHelper ftpClient = new FtpHelper();
		
		if (ftpClient.connectServer()) {
		
			
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			
			
			try {
				ftpClient.uploadFile("E:\\3dOpen\\source\\20200825134351719.zip", "abc/20200825134351719.zip");
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		
			ftpClient.closeConnect();
		}
	}
}
