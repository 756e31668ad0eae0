#!/usr/bin/env bash
# Chat server for the tests: Debian's prosody serving the app's chat domain www.cysavik.cn on 127.0.0.1:${CHAT_PORT:-5222},
# with one account per seeded session (user = user_id, password = access_token, as LiveChat logs in).
# The app reaches it with -Dcysavik.chat=127.0.0.1:<port> (read in LiveChat); the tests trust the certificate written here.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${CHAT_PORT:-5222}
DOMAIN=www.cysavik.cn
CFG=/etc/prosody/cysavik.cfg.lua
CERT=/etc/prosody/certs/$DOMAIN
if ! command -v prosodyctl >/dev/null || ! command -v openssl >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y prosody openssl
fi
# LiveChat requires TLS and checks the certificate against the domain: a self-signed one for it.
if [ ! -f $CERT.crt ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$DOMAIN" -addext "subjectAltName=DNS:$DOMAIN" \
    -keyout $CERT.key -out $CERT.crt 2>/dev/null
  chown root:prosody $CERT.key && chmod 640 $CERT.key
fi
mkdir -p /run/prosody && chown prosody:prosody /run/prosody
cat > $CFG <<EOF
pidfile = "/run/prosody/cysavik.pid"
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { $PORT }
log = { info = "/var/log/prosody/cysavik.log"; error = "/var/log/prosody/cysavik.err" }
VirtualHost "$DOMAIN"
  ssl = { certificate = "$CERT.crt"; key = "$CERT.key" }
EOF
prosodyctl --config $CFG stop >/dev/null 2>&1 || true
rm -rf "/var/lib/prosody/$(echo $DOMAIN | sed 's/\./%2e/g')" # no accounts or offline messages left from an earlier run
grep -o '"token": *"[^"]*", *"user_id": *"[^"]*"' stubs/server/seed.json | sed 's/"token": *"\([^"]*\)", *"user_id": *"\([^"]*\)"/\2 \1/' |
  while read -r uid token; do prosodyctl --config $CFG register "$uid" $DOMAIN "$token"; done
prosodyctl --config $CFG start
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && exit 0; sleep 0.2; done
echo "prosody did not open 127.0.0.1:$PORT" >&2; exit 1
