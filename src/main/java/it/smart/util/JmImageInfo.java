package it.smart.util;

/**
 * Dove si trova un'immagine generata: url, percorso assoluto e percorso relativo
 */
public class JmImageInfo {
	/**
	 * All three fields stay null until their setters run.
	 */
	private String url;
	private String path;
	private String relativePath;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}
}
