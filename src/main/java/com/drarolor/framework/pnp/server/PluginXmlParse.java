/*
 * Downloads plugins.xml from under a root URL, parses it with DOM on a shared thread pool, and
 * turns each plugin element into a Plugin whose bean is filled from its attributes and child
 * elements. startParse returns at once. The result reaches the IXmlParseFinish callback on the
 * pool thread, either as a possibly partial list or as null when fetching or parsing fails.
 */
package com.drarolor.framework.pnp.server;

import com.drarolor.framework.util.ThreadPoolFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** 
 * 插件XML的解析        
 */
public class PluginXmlParse {
 
	
	//插件XML文件的跟Uri 
	private URL rootUrl;
	
	public PluginXmlParse(URL rootUrl){
		this.rootUrl = rootUrl;
	}
	
	/**
	 * 开始解析XML文件成 Bean集合
	 */
	public void startParse(final IXmlParseFinish parseFinish){
		// onFinish is called on the pool thread, not on the caller's thread.
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			public void run() {
				List<Plugin>   plugins = readXMLPlugin((rootUrl.toString())+"/plugins.xml");
				parseFinish.onFinish(plugins);
			}
		});
	}
 
	/**
	 * 读取插件XMl文件
	 * @param uri XML的URI
	 * @return 插件列表
	 */
	private List<Plugin> readXMLPlugin(String uri) {
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    // 禁止解析外部实体，解析器不支持时沿用默认设置
		    try {
		    	// Turns off external general and parameter entities; if the parser rejects either
		    	// feature, it logs the error and parsing goes on with its default settings.
		    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (ParserConfigurationException e) {
		    	e.printStackTrace();
		    }
		    
        try {
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	// Parsing by URI makes the builder fetch the document itself, so network errors
        	// surface as IOException.
        	Document dom = builder.parse(uri);
        	return domParse(dom);
            
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
		// Any fetch or parse failure ends here, and the callback then receives null rather than an
		// empty list.
		return null;
	}
	
	/**
	 * 读取插件XMl文件
	 * @param is XML输入流
	 * @return 插件列表
	 */
	private List<Plugin> readXMLPlugin( InputStream is) {
	      	    
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    // 禁止解析外部实体，解析器不支持时沿用默认设置
		    try {
		    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (ParserConfigurationException e) {
		    	e.printStackTrace();
		    }
		    
     try {
     	DocumentBuilder builder = factory.newDocumentBuilder();
     	// Same steps as the URI variant, but reading from a stream the caller supplies.
     	Document dom = builder.parse(is);
     	return domParse(dom);
         
     } catch (SAXException e) {
         e.printStackTrace();
     } catch (IOException e) {
         e.printStackTrace();
     } catch (DOMException e) {
         e.printStackTrace();
     } catch (ParserConfigurationException e) {
         e.printStackTrace();
     }
		return null;
	}
	
	

	/**
	 * Returns the plugins built so far even when a value cannot be read, so a bad entry drops
	 * itself and every entry after it.
	 */
	private List<Plugin> domParse(Document dom) {
		List<Plugin>  pluginS = new ArrayList<Plugin>();
		
  try {	
		Element root = dom.getDocumentElement();
		// getElementsByTagName matches plugin elements at any depth below the root, in document
		// order.
		NodeList items = root.getElementsByTagName("plugin"); 
		//遍历PLUGIN属性节点 
		for (int i = 0; i < items.getLength(); i++) {
			Plugin  plugin = new Plugin();
			Element element = (Element) items.item(i);
			plugin.setJarFileName(element.getAttribute("jarFileName"));
			plugin.getBean().setNameCode(element.getAttribute("nameCode"));
			// versionCode must be a decimal integer; otherwise NumberFormatException jumps to the
			// outer catch and this plugin is not added.
			plugin.getBean().setVersionCode( Integer.parseInt(element.getAttribute("versionCode")));
			NodeList childsNodes = element.getChildNodes();
			for (int j = 0; j < childsNodes.getLength(); j++) {
				Node node = childsNodes.item(j);
				// Only element children are read; whitespace text between tags is skipped.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element childNode = (Element) node;
					String nodeName = childNode.getNodeName();
					// Dates are eight digits, year then month then day; text that fails to parse
					// clears the timestamp, while an empty element leaves it as it was.
					SimpleDateFormat sdf_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
					if ("displayName".equals(nodeName)) {
						// displayName, version, update and startClass take the element's first
						// child text, so they need non-empty content.
						plugin.getBean().setDisplayName( childNode.getFirstChild().getNodeValue());
					} else if ("version".equals(nodeName)) {
						plugin.getBean().setVersion(childNode.getFirstChild().getNodeValue());	 
					} else if ("update".equals(nodeName)) {
						// parseBoolean yields true only for the text true in any letter case;
						// anything else sets false.
						plugin.getBean().setUpdate( Boolean.parseBoolean(childNode.getFirstChild().getNodeValue()));
					
					} else if ("liveTimestamp".equals(nodeName)) {
						Node liveTimestampNode  = childNode.getFirstChild();
						if( liveTimestampNode != null){
							  try {
								  Timestamp liveTimestamp = new Timestamp(sdf_yyyyMMdd.parse( liveTimestampNode.getNodeValue()).getTime());
								  plugin.getBean().setLiveTimestamp(liveTimestamp);
							} catch (ParseException e) {
								plugin.getBean().setLiveTimestamp(null);
							}
						}
						
					} else if ("loseTimestamp".equals(nodeName)) {
						Node loseTimestampNode  = childNode.getFirstChild();
						if( loseTimestampNode != null){
							try {
								  Timestamp loseTimestamp =  new Timestamp(sdf_yyyyMMdd.parse( loseTimestampNode.getNodeValue()).getTime());
								  plugin.getBean().setLoseTimestamp(loseTimestamp);
							} catch (ParseException e) {
								plugin.getBean().setLoseTimestamp(null);
								
							}
						}
						
					} else if ("startClass".equals(nodeName)) {
						plugin.getBean().setStartClass(childNode.getFirstChild().getNodeValue());
					} 
					else if ("startMethod".equals(nodeName)) {
						// An empty startMethod element is stored as null.
						if(childNode.getFirstChild() !=null){
							plugin.getBean().setStartMethod(childNode.getFirstChild().getNodeValue());
						}else{
							plugin.getBean().setStartMethod(null);
						}
					} 
				}
			}
			pluginS.add(plugin);	
		}
		return pluginS;
		 
	} catch (DOMException e) {  
		 e.printStackTrace();
	  } catch (NumberFormatException e) {
		 e.printStackTrace();
	  }
	  return pluginS; 
	}
}
