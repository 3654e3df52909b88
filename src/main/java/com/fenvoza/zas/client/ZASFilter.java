/*
 * A servlet filter. On init it finds the client configuration, loads a ZASClient subclass through
 * ZASClient.loadZASClient, initialises it from the config stream and applies the remaining filter
 * init parameters to it. Each request is then set to UTF-8 and passed to the client's filter
 * method, and the rest of the chain runs only when that method returns true. The client is kept in
 * a static field, so every instance of this filter, and any caller of getConfigedClient, shares
 * the one most recently initialised.
 */
package com.fenvoza.zas.client;

import com.fenvoza.zas.client.utility.DataParseUtil;
import com.fenvoza.zas.client.utility.ZASUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ZASFilter implements Filter {
	private static ZASClient client = null;
	private String charset = "UTF-8";

	public void destroy(){}

    /**
     * Returns null until init has loaded a client.
     */
    public static ZASClient getConfigedClient(){
    	return client;
    }
    
    /**
     * 初始化各个属性
     * @param filterConfig
     * @throws ServletException
     */
	public void init(FilterConfig filterConfig) throws ServletException{
		String configFilePath = filterConfig.getInitParameter("configFile");
		String clientClass = filterConfig.getInitParameter("clientClass");

		File clientConfig = null;
		if(ZASUtil.isNotEmpty(configFilePath)){
			//绝对路径直接获取//linux(/xx) or windows(c:/xx),如果是以windows命名法，/是不合法的文件系统名称
			if(configFilePath.charAt(0) == '/' || configFilePath.indexOf(':') > 0){
				clientConfig = new File(configFilePath);
			}
			// An absolute path that does not exist is also retried as a path inside the web
			// application.
			if(clientConfig == null || !clientConfig.exists()){
				String defaultConfig = filterConfig.getServletContext().getRealPath(configFilePath);
				clientConfig = new File(defaultConfig);
			}
		}
		
		InputStream configStream = null;
		if (clientConfig != null && clientConfig.exists()) {
			try{
				configStream = new FileInputStream(clientConfig);
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}
		}
		else{
			// The fallback order is the configured file, then /zas_client.config in the web root,
			// then zas_client.config as a class loader resource.
			String defaultConfig = filterConfig.getServletContext().getRealPath("/zas_client.config");
			clientConfig = new File(defaultConfig);
			if(clientConfig.exists()){
				try{
					configStream = new FileInputStream(clientConfig);
				}catch(FileNotFoundException e){
					e.printStackTrace();
				}
			}
			else{
				configStream = ZASFilter.class.getClassLoader().getResourceAsStream("zas_client.config");
			}
		}
        
		if(configStream == null){
			System.out.println("client.config not found !");
			// Because init fails here, the container does not put the filter into service.
			throw new ServletException("client.config not found !");
		}
		else{
			try{
				// The client must be created and initialised from the config before the setters
				// below run, since they all act on the instance assigned here.
				client = ZASClient.loadZASClient(clientClass);
				client.init(configStream);
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("**********************************");
				System.out.println("!!!!!! ZASClient load fail !!!!!!!");
				System.out.println("**********************************");
				throw new ServletException(e);
			}
			String defaultRefererPage = filterConfig.getInitParameter("defaultReferer");
			if(ZASUtil.isNotEmpty(defaultRefererPage)){
				client.setDefaultReferer(defaultRefererPage);
			}
			String path_ProxyData = filterConfig.getInitParameter("path_ProxyData");
			client.setPath_ProxyData(path_ProxyData);
			String registProxyApp = filterConfig.getInitParameter("registProxyApp");
			if(ZASUtil.isNotEmpty(registProxyApp)){
				// Expects entries such as "12,appA;34,appB". Empty entries and entries without a
				// comma are skipped, and any fields after the second are ignored.
				String[] registProxyApps = registProxyApp.split(";");
				for(int i = 0 ; i < registProxyApps.length ; i++){
					String registApp = registProxyApps[i];
					if(ZASUtil.isEmpty(registApp)){
						continue;
					}
					String[] kv = registApp.split(",");
					if(kv.length >= 2){
						long appID = DataParseUtil.parseLong(kv[0]);
						client.registProxyApp(appID,kv[1]);
					}
				}
			}
			
			String loginFailRedirect = filterConfig.getInitParameter("loginFailAutoReLogin");
			// Only the exact string "false" turns automatic re-login off; a missing or different
			// value leaves the client's setting unchanged.
			if("false".equals(loginFailRedirect)){
				client.setLoginFailAutoReLogin(false);
			}
		}
	}

	/**
	 * zas的拦截处理
	 * @param req
	 * @param res
	 * @param fc
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest req, ServletResponse res,FilterChain fc) throws IOException, ServletException{
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		// The request encoding must be set before any parameter is read, or the container ignores
		// it.
		request.setCharacterEncoding(charset);
		response.setContentType(new StringBuffer("text/html;charset=")
				.append(charset).toString());
		
		boolean goon = client.filter(request,response);
		if(goon){
		    fc.doFilter(req, res);
		}
	}
}
