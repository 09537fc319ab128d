#!/usr/bin/env bash
# Build step run by Maven (generate-test-resources): a self-signed certificate for the names that
# the replacement sites (stubs/server) answer for; the same file is the test JVM's trust store.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/stub.p12 ] && exit 0
mkdir -p target
san=$(tail -n 1 stubs/hosts | cut -d' ' -f2- | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=local-stub \
  -ext "SAN=$san" -keystore target/stub.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass
