#!/usr/bin/env bash
# Build step of the guide's server stand-in (run by Maven before the tests, see pom.xml):
# <out>/mobile/db_<name>.db  the served guide DB: the app's guide SQL plus stubs/server/data/update.sql
# <out>/mobile/pic<name>.zip the pictures that DB names, flat, made as the app's asset (build/data.py)
# <out>/server.p12           key and certificate for updates.example and guide-files.example (https), made once
# <out>/truststore.p12       that certificate alone, the test JVM's javax.net.ssl.trustStore
set -euo pipefail
out=$1 name=$2 pass=changeit
mkdir -p "$out/mobile"
rm -f "$out/mobile/db_$name.db" "$out/mobile/pic$name.zip"
python3 - "$out/mobile/db_$name.db" "$out/mobile/pic$name.zip" <<'PY'
import sys
sys.path.insert(0, 'build')
from data import build_db, pictures, write_zip
build_db(['src/main/data/guide.sql', 'stubs/server/data/update.sql'], sys.argv[1])
write_zip(sys.argv[2], pictures(sys.argv[1]))
PY
if [ ! -f "$out/server.p12" ] || [ ! -f "$out/truststore.p12" ]; then
  rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
  keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass $pass -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=updates.example -ext SAN=dns:updates.example,dns:guide-files.example
  keytool -exportcert -keystore "$out/server.p12" -storepass $pass -alias server -rfc -file "$out/server.crt"
  keytool -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass $pass \
    -alias updates.example -file "$out/server.crt"
fi
