package br.com.miletix.pcserver.framework.utils;

public enum URL {
	
	ADDRESS_PCSERVER(ConfigurationReader.getDomain()+":"+ConfigurationReader.getPort()+"/pcserver/"),
	
	ADDRESS_AUTENTICADOR(ConfigurationReader.getDomain()+":"+ConfigurationReader.getPort()+"/autenticador/"),
	
	ADDRESS_DOCFISCAL(ConfigurationReader.getDomain()+":"+ConfigurationReader.getPort()+"/docfiscal/"),
	
	ADDRESS_PRIMARY_BACKOFFICE("http://primary.backoffice.example/pcserver/"),
	
	ADDRESS_SECONDARY_BACKOFFICE("http://secondary.backoffice.example/pcserver/");
	
	private String url;
	
	private URL(String url) {
		this.url = url;
	}
	
	public String getValue() {
		// Every base ends in "/", so no separator is added before "services".
		return this.url.concat("services");
	}
	
	@Override
	public String toString() {
		return this.url;
	}
	
}
