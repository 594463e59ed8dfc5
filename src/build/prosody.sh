#!/usr/bin/env bash
# Starts the chat's XMPP server (Debian prosody) for domain im.example on 127.0.0.1:5222, kept in /tmp/bmy-prosody:
# a self-signed certificate, the accounts of the seeded customer (its xmpppwd in stubs/server/data/customer.json) and
# the staff; and its certificate in target/tls/truststore.p12 (beside the backend stand-in's, src/build/tls.sh), which
# the tests' JVM reads (surefire's javax.net.ssl.trustStore setting).
set -euo pipefail
cd "$(dirname "$0")/../.."
dir=${TMPDIR:-/tmp}/bmy-prosody
mkdir -p "$dir/data" target/tls
if [ ! -f "$dir/im.example.crt" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=im.example -addext subjectAltName=DNS:im.example \
    -keyout "$dir/im.example.key" -out "$dir/im.example.crt" 2>/dev/null
fi
keytool -delete -alias im.example -keystore target/tls/truststore.p12 -storepass changeit >/dev/null 2>&1 || true
keytool -importcert -noprompt -alias im.example -file "$dir/im.example.crt" -storetype PKCS12 \
  -keystore target/tls/truststore.p12 -storepass changeit >/dev/null
cat > "$dir/prosody.cfg.lua" <<CFG
daemonize = false
pidfile = "$dir/prosody.pid"
data_path = "$dir/data"
log = { info = "$dir/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "presence" }
c2s_require_encryption = true
authentication = "internal_plain"
ssl = { key = "$dir/im.example.key"; certificate = "$dir/im.example.crt" }
VirtualHost "im.example"
CFG
run=()
if [ "$(id -u)" = 0 ]; then
  chown -R prosody:prosody "$dir"
  run=(runuser -u prosody --)
fi
for account in "100001 chat100001" "staff1 staff1pwd" "staff2 staff2pwd"; do
  set -- $account
  "${run[@]}" prosodyctl --config "$dir/prosody.cfg.lua" register "$1" im.example "$2" 2>/dev/null
done
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  nohup "${run[@]}" prosody --config "$dir/prosody.cfg.lua" >/dev/null 2>&1 &
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break; sleep 0.2; done
fi
