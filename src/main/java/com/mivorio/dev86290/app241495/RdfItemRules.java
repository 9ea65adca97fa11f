package com.mivorio.dev86290.app241495;

/**
 * RDF (RSS 1.0) item rules: the RSS item rules on rdf:RDF/item.
 */
final class RdfItemRules extends RssRules {
	RdfItemRules() {
		super(false, "rdf:RDF/item");
	}
}
