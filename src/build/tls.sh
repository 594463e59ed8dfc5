#!/usr/bin/env bash
# Build step (generate-resources): the backend stand-in's TLS key, target/tls/backend.p12, a self-signed certificate
# for every host name and IP literal of stubs/server/hosts; its certificate joins target/tls/truststore.p12 (beside
# the chat server's, src/build/prosody.sh), which the tests' JVM trusts (surefire's javax.net.ssl.trustStore setting).
set -euo pipefail
cd "$(dirname "$0")/../.."
mkdir -p target/tls
if [ ! -f target/tls/backend.p12 ]; then
  san=$(tr -s ' ' '\n' < stubs/server/hosts | awk 'NF { print (/^[0-9.]+$/ ? "ip:" : "dns:") $0 }' | paste -sd, -)
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example -ext "SAN=$san" \
    -storetype PKCS12 -keystore target/tls/backend.p12 -storepass changeit
fi
keytool -exportcert -rfc -alias backend -keystore target/tls/backend.p12 -storepass changeit -file target/tls/backend.crt
keytool -delete -alias backend -keystore target/tls/truststore.p12 -storepass changeit >/dev/null 2>&1 || true
keytool -importcert -noprompt -alias backend -file target/tls/backend.crt -storetype PKCS12 \
  -keystore target/tls/truststore.p12 -storepass changeit >/dev/null
