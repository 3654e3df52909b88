package com.fenvoza.zas.client.json4jdk4;

/**
 * <p>通过接口惯用法处理 formatters JSON 字符串。实现该接口以提供一个字符串而不需要最终解析的格式化器。
 * 在 JSONObject 中存储一个实现了 JSONString 接口的对象，将导致在所有输出方法中调用 toJSONString 方法，
 * 而不是将该对象格式化为普通对象。</p>
 */
public interface JSONString
{
	/**
	 * <p>“将该对象格式化为 JSON 源文本的字符串”。</p>
	 */
	public abstract String toJSONString();
}
