#!/usr/bin/env bash
# Makes the app's own key material in src/main/res/raw, in the formats the code reads:
#   key   - properties: keystore, alias, key (Base64 of the entry password), encPrivateKeyDev/Prod (AES)
#   mrdc  - PKCS12 keystore, password md5hex(keystore); entry "alias" whose certificate is CN=<JWT secret>
#   local - PKCS12 keystore for the HTTPS server on localhost, password mrdcsdk
# Run it again to make new keys: bash build/make-keys.sh
set -euo pipefail
cd "$(dirname "$0")/../src/main/res/raw"
rand() { head -c 64 /dev/urandom | base64 | tr -dc 'A-Za-z0-9' | head -c "$1"; }
store=$(rand 20)
pass=$(printf %s "$store" | md5sum | cut -d' ' -f1)
rm -f key mrdc local
keytool -genkeypair -keyalg RSA -keysize 2048 -validity 36500 -storetype PKCS12 -keystore mrdc \
    -storepass "$pass" -alias mrdc -dname "CN=$(rand 40)" -noprompt
keytool -genkeypair -keyalg RSA -keysize 2048 -validity 36500 -storetype PKCS12 -keystore local \
    -storepass mrdcsdk -alias localhost -dname "CN=localhost" -ext SAN=dns:localhost,ip:127.0.0.1 -noprompt
cat > key <<PROPS
keystore=$store
alias=mrdc
key=$(printf %s "$pass" | base64)
encPrivateKeyDev=$(rand 16)
encPrivateKeyProd=$(rand 32)
PROPS
