#!/usr/bin/env bash
# Stand-in for the gateway's key issuing: makes test key files with openssl, in the layout that
# CryptoModule and ExecureCryptoModule read.
#   stubs/make-keys.sh INIPAYHOME KEYDIR KEYPW
# Once per INIPAYHOME (kept when present): the gateway's key pair, key/txpgcert.pem and, for the
# gateway stand-in, pg/pgpriv.pem. For KEYDIR (a mid, mkey or inilite000): key/KEYDIR/mcert.pem,
# key/KEYDIR/mpriv.pem (encrypted under a random key password) and key/KEYDIR/keypass.enc (that
# password, encrypted under the key that getKeyPass derives from KEYPW).
set -euo pipefail
[ $# -eq 3 ] || { echo "usage: $0 INIPAYHOME KEYDIR KEYPW" >&2; exit 2; }
home=$1 keydir=$2 keypw=$3
[ ${#keypw} -ge 4 ] || { echo "KEYPW needs at least 4 characters" >&2; exit 2; }
hex() { od -An -v -tx1 | tr -d ' \n'; }

mkdir -p "$home/key/$keydir" "$home/pg"
if [ ! -f "$home/pg/pgpriv.pem" ]; then
  openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out "$home/pg/pgpriv.pem" 2>/dev/null
  openssl req -new -x509 -key "$home/pg/pgpriv.pem" -subj "/CN=PG stand-in" -days 3650 \
    -out "$home/key/txpgcert.pem"
fi

dir=$home/key/$keydir
pass=$(openssl rand -hex 12)
openssl genrsa -traditional -des3 -passout "pass:$pass" -out "$dir/mpriv.pem" 2048 2>/dev/null
openssl req -new -x509 -key "$dir/mpriv.pem" -passin "pass:$pass" -subj "/CN=$keydir" -days 3650 \
  -set_serial "0x$(openssl rand -hex 8)" -out "$dir/mcert.pem"

# key = MD5(KEYPW) + first 8 bytes of MD5(MD5(KEYPW) + first 4 bytes of KEYPW)
md1=$(printf '%s' "$keypw" | openssl md5 -binary | hex)
md2=$( { printf '%s' "$keypw" | openssl md5 -binary; printf '%s' "${keypw:0:4}"; } | openssl md5 -binary | hex)
printf '%s' "$pass" | openssl enc -des-ede3-cbc -K "$md1${md2:0:16}" -iv "$(printf Initiati | hex)" -base64 -A \
  > "$dir/keypass.enc"
echo "keys for $keydir in $dir"
