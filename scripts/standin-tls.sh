#!/bin/sh
# Makes, when missing, the TLS key pair of the stand-in backend (stubs/standin/backend), which answers the outside
# services the app calls over HTTPS, and a trust store holding its certificate for the host JVM:
#   target/standin-tls/server.p12      RSA key pair, SAN = every stood-in host name (password changeit)
#   target/standin-tls/truststore.p12  its certificate as a trusted entry (password changeit)
set -e
cd "$(dirname "$0")/.."
KEYTOOL="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
DIR=target/standin-tls
mkdir -p "$DIR"
if [ ! -f "$DIR/server.p12" ]; then
	rm -f "$DIR/truststore.p12"
	"$KEYTOOL" -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 36500 \
		-dname "CN=standin-backend" \
		-ext "SAN=dns:www.facebook.com,dns:graph.facebook.com,dns:api.ipify.org,dns:maps.google.com,dns:nominatim.openstreetmap.org,dns:localhost,ip:127.0.0.1" \
		-storetype PKCS12 -keystore "$DIR/server.p12" -storepass changeit -keypass changeit
fi
if [ ! -f "$DIR/truststore.p12" ]; then
	"$KEYTOOL" -exportcert -rfc -alias standin -keystore "$DIR/server.p12" -storepass changeit -file "$DIR/server.crt"
	"$KEYTOOL" -importcert -noprompt -alias standin -file "$DIR/server.crt" \
		-storetype PKCS12 -keystore "$DIR/truststore.p12" -storepass changeit
fi
