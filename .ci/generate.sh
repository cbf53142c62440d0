#!/bin/bash
# Build step (run by pom.xml at generate-sources): unpacks the AARs onto the class path,
# makes R with aapt, and writes the hosts file and key store that point the code's
# placeholder hosts at the stand-in server on this machine.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/generated-sources/r
RES_ARGS=() ; PKGS=()
for aar in $T/aar/*.aar; do
  d="${aar%.aar}"
  [ -d "$d" ] || unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
PKGS+=(com.zentetix.miawidgets com.zentetix.miauploader com.zentetix.httpclient)
ASSETS=() ; [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" --custom-package com.zentetix.framework \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r -F $T/resources.ap_

HOSTS=$(grep -rhoE '(https?://)[a-z0-9.-]+\.example' src | sed -E 's#https?://##' | sort -u | tr '\n' ' ')
echo "127.0.0.1 localhost $HOSTS" > $T/hosts
if [ ! -f $T/stub-server.p12 ]; then
  SAN=$(for h in localhost $HOSTS; do printf 'dns:%s,' "$h"; done; printf 'ip:127.0.0.1')
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -dname CN=localhost -ext "SAN=$SAN" -keystore $T/stub-server.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
