/*
 * Builds an in-memory registry of extension points from XML plugin files in the app's assets,
 * once, inside the constructor. load lists the asset directory named by a string resource and
 * feeds each file named plugin*.xml to parserFile. parserFile walks the document with a pull
 * parser and a stack of open elements. Each extension element becomes an Extension keyed by its
 * point attribute, and the elements nested inside it become a ConfigElement tree. When an
 * extension closes, it is appended to the ExtensionPoint for its key, so all files share one map
 * and extensions for the same point accumulate in the order files are listed. Errors are logged,
 * never thrown.
 */
package fox.core.plugin;

import android.content.Context;
import android.content.res.AssetManager;

import fox.core.R;
import fox.core.util.LogHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 简单插件接口实现
 *
 */
public class ExtensionRegistry {
	/**相应资源管理器*/
	private Context context;

	/**扩展点集合*/
	private Map<String, IExtensionPoint> extensionPointMap = new HashMap<String, IExtensionPoint>();

	/**
	 * Parsing runs synchronously here, so construction pays for the full asset scan. Later lookups
	 * are plain map reads.
	 */
	public ExtensionRegistry(Context context) {
		// 初始化
		this.context = context;
		this.load(context.getResources().getString(R.string.app_metadata_dir), extensionPointMap);
	}

	/**
	 * Returns null for an id that no loaded extension used as its point.
	 */
	public IExtensionPoint getExtensionPoint(String extensionPointId) {
		return this.extensionPointMap.get(extensionPointId);
	}

	/**
	 * 加载
	 */
	private void load(String pluginDir, Map<String, IExtensionPoint> extensionPointMap) {
		try {
			// 获取Resource资源
			AssetManager assetManager = this.context.getResources().getAssets();
			// If listing the directory fails, no file is parsed and the failure is only logged by
			// the outer catch.
			String[] fileNames = assetManager.list(pluginDir);

			for (int i = 0; i < fileNames.length; i++) {
				// Only names that start with plugin and end in .xml are parsed, for example
				// plugin-core.xml. Every other entry is logged as an error and skipped.
				if (fileNames[i].startsWith("plugin") && fileNames[i].endsWith(".xml")) {
					String xmlFile = pluginDir + "/" + fileNames[i];
					InputStream inputStream = null;

					// A failure in one file is logged and the loop moves on to the next file.
					// parserFile catches its own errors, so extensions closed before a failure
					// stay registered.
					try {
						inputStream = assetManager.open(xmlFile);
						this.parserFile(inputStream, "UTF-8", extensionPointMap);
					} catch (Exception e) {
						LogHelper.err(ExtensionRegistry.class, e.getMessage());
					} finally {
						if (inputStream != null) {
							// close may throw. That exception escapes to the outer catch and stops
							// the remaining files.
							inputStream.close();
						}
					}
				} else {
					LogHelper.err(ExtensionRegistry.class, "文件名[" + fileNames[i] + "]格式错误");
				}
			}
		} catch (Exception e) {
			LogHelper.err(ExtensionRegistry.class, e.getMessage());
		}
	}

	/**
	 * 使用一个不定次next()将XML解析至终结
	 */
	private void parserFile(InputStream inputStream, String outputEncoding, Map<String, IExtensionPoint> extensionPointMap) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, outputEncoding);

			if (parser.getEventType() != XmlPullParser.START_DOCUMENT) {
				throw new Exception("Not starting with 'start_document'");
			}

			// 栈
			Stack<StackNode> stack = new Stack<StackNode>();
			int eventType = parser.next();
			// 1 is XmlPullParser.END_DOCUMENT, so the loop runs until the whole document is
			// consumed.
			while (eventType != 1) {
				switch (eventType) {
				case XmlPullParser.START_TAG:{
					// 开始节点
					String name = parser.getName();
					// The plugin wrapper is never pushed, so the stack holds only extension and
					// config nodes.
					if ("plugin".equals(name)) { // 插件节点不解析
					} else if ("extension".equals(name)) {
						// 捕获扩展点解释其属性
						Extension extension = new Extension();
						int count = parser.getAttributeCount();
						// An extension without a point attribute keeps this initial value and is
						// filed under it. Every attribute, point included, is also stored on the
						// extension.
						String point = "";
						for (int i = 0; i < count; i += 1) {
							String key = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if ("point".equalsIgnoreCase(key)) {
								point = value;
							}
							extension.setAttribute(key, value);
						}

						StackNode stackNode = new StackNode();
						// The node carries the point value, not the tag name, so the closing
						// handler knows which ExtensionPoint to append to.
						stackNode.name = point;
						stackNode.obj = extension;
						stack.push(stackNode);
					} else {
						// 获取属性个数
						int count = parser.getAttributeCount();

						ConfigElement configElement = new ConfigElement();
						configElement.setName(name);
						// 捕获属性
						for (int i = 0; i < count; i += 1) {
							configElement.setAttribute(
									parser.getAttributeName(i),
									parser.getAttributeValue(i));
						}

						StackNode stackNode = new StackNode();
						stackNode.name = name;
						stackNode.obj = configElement;
						stack.push(stackNode);
					}
				} break;
				case XmlPullParser.END_TAG:{
					// 结束节点
					String name = parser.getName();
					if ("plugins".equals(name)) {
					} else if ("extension".equals(name)) {
						StackNode stackNode = stack.pop();
						Extension extension = (Extension) stackNode.obj;

						// The cast holds because this map is filled only here, and only with
						// ExtensionPoint instances. The first extension for a point creates the
						// entry, and later ones from any file append to it.
						ExtensionPoint extensionPoint = (ExtensionPoint) extensionPointMap.get(stackNode.name);
						if (extensionPoint == null) {
							extensionPoint = new ExtensionPoint();
							extensionPointMap.put(stackNode.name, extensionPoint);
						}
						extensionPoint.addExtension(extension);
					} else {
						// A closing config element pops itself and attaches to the new top: to an
						// Extension as a top-level element, or to a parent ConfigElement under the
						// child's tag name. For an extension containing item containing name,
						// closing name adds it under item's children, then closing item adds item
						// to the extension.
						if (!stack.isEmpty()) {
							StackNode childNode = stack.pop();
							StackNode stackNode = stack.peek();
							if (stackNode.obj instanceof Extension) {
								((Extension) stackNode.obj).addConfigElement((ConfigElement) childNode.obj);
							} else if (stackNode.obj instanceof IConfigElement) {
								((ConfigElement) stackNode.obj).addChildren(childNode.name, (ConfigElement) childNode.obj);
							}
						}
					}
				} break;
				// Each TEXT event replaces the top element's text. The last text before the top
				// changes therefore wins, including whitespace between child tags.
				case XmlPullParser.TEXT:{
					// 文本节点
					if(!stack.isEmpty()){
						StackNode stackNode = stack.peek();
						if(stackNode.obj instanceof IConfigElement){
							((ConfigElement)stackNode.obj).setText(parser.getText());
						}
					}
				} break;
				}

				// 进入下一个元素并触发相应事件
				eventType = parser.next();
			}
		} catch (Exception e) {
			LogHelper.err(ExtensionRegistry.class, e.getMessage());
		}
	}

	/**
	 * 扩展点实现
	 */
	private class ExtensionPoint implements IExtensionPoint {
		private List<IExtension> children = new ArrayList<IExtension>();

		public void addExtension(IExtension child) {
			this.children.add(child);
		}

		@Override
        public IExtension[] getExtensions() {
			// toArray returns a new array on each call, so callers cannot change the list through
			// it.
			return this.children.toArray(new IExtension[0]);
		}
	}

	/**
     * 扩展实现
     */
	private class Extension implements IExtension {
    	private Map<String, String> attributes = new HashMap<String, String>();

    	private List<IConfigElement> children = new ArrayList<IConfigElement>();

    	public void addConfigElement(IConfigElement child) {
    		this.children.add(child);
    	}

    	@Override
        public IConfigElement[] getConfigElements() {
    		return this.children.toArray(new IConfigElement[0]);
    	}

    	@Override
        public String getAttribute(String name) {
    		return this.attributes.get(name);
    	}

		public void setAttribute(String name, String value) {
			this.attributes.put(name, value);
		}
    }

    private class ConfigElement implements IConfigElement {
    	private Map<String, String> attributes = new HashMap<String, String>();

    	/**
    	 * Children are grouped by tag name. getChildren returns an empty array, not null, for a
    	 * name that was never added.
    	 */
    	private Map<String, List<IConfigElement>> childrenMap = new HashMap<String, List<IConfigElement>>();

    	private String name;

    	private String text;

		@Override
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void addChildren(String name, IConfigElement configElement) {
    		List<IConfigElement> children = this.childrenMap.get(name);
    		if(children == null) {
    			children = new ArrayList<IConfigElement>();
    			this.childrenMap.put(name, children);
    		}
    		children.add(configElement);
    	}

    	@Override
        public IConfigElement[] getChildren(String name) {
    		List<IConfigElement> children = this.childrenMap.get(name);
    		if(children == null) {
    			return new IConfigElement[0];
    		}else{
    			return children.toArray(new IConfigElement[0]);
    		}
    	}

		public void setAttribute(String name, String value) {
			this.attributes.put(name, value);
		}

    	@Override
        public String getAttribute(String name) {
    		return this.attributes.get(name);
    	}
    }

	/**
	 * Pairs a parsed object with its key: the point for an extension, or the tag name for a config
	 * element.
	 */
	private class StackNode {
		public String name;
		public Object obj;
	}
}
