#!/usr/bin/env bash
# Inicia o PC Server no Jetty (http://127.0.0.1:8888/pcserver/services/) com os substitutos de stubs/:
# o servidor HTTP do DocFiscal, do Autenticador e do backoffice, e o Oracle do Winthor sobre H2.
# A pasta de execução (padrão: run/) recebe C:/miletix/..., os dados do servidor substituto (dados/)
# e o banco do Winthor substituto (winthor/).
set -euo pipefail
RAIZ=$(cd "$(dirname "$0")" && pwd)
EXECUCAO=$(mkdir -p "${EXECUCAO:-$RAIZ/run}" && cd "${EXECUCAO:-$RAIZ/run}" && pwd)
PORTA_SUBSTITUTO=${PORTA_SUBSTITUTO:-8899}
WEBAPPS="$EXECUCAO/C:/miletix/produtos/pcserver/webapps"

# cria um WAR com o pom.properties da versão: war <nome> <versao> <pasta>
war() {
	local tmp
	tmp=$(mktemp -d)
	mkdir -p "$tmp/META-INF/maven/br.com.miletix/$1" "$3"
	echo "version=$2" > "$tmp/META-INF/maven/br.com.miletix/$1/pom.properties"
	(cd "$tmp" && jar cf "$3/$1.war" META-INF)
	rm -rf "$tmp"
}

mvn -B -q -f "$RAIZ/pom.xml" install -DskipTests

mkdir -p "$WEBAPPS"
printf 'pcserver.domain=127.0.0.1\npcserver.porta=%s\n' "$PORTA_SUBSTITUTO" > "$EXECUCAO/C:/miletix/config.properties"
if [ ! -d "$EXECUCAO/dados" ]; then
	cp -r "$RAIZ/stubs/dados" "$EXECUCAO/dados"
	war demo 1.0.1 "$EXECUCAO/dados/backoffice/aplicacoes/demo/1.0.1"
	war relatorio 2.0.0 "$EXECUCAO/dados/backoffice/aplicacoes/relatorio/2.0.0"
	war demo 1.0.0 "$WEBAPPS"
fi
if [ ! -f "$EXECUCAO/winthor/WINT.mv.db" ]; then
	java -cp "$RAIZ/stubs/oracle/target/dependency/*" org.h2.tools.RunScript \
		-url "jdbc:h2:$EXECUCAO/winthor/WINT;MODE=Oracle" -user WINTHOR -password winthor \
		-script "$RAIZ/stubs/winthor.sql"
fi

java -cp "$RAIZ/stubs/servidor/target/classes" br.com.miletix.pcserver.stub.servidor.ServidorSubstituto \
	"$PORTA_SUBSTITUTO" "$EXECUCAO/dados" &
trap 'kill $!' EXIT

cd "$EXECUCAO"
mvn -B -f "$RAIZ/service/pom.xml" -Pstubs -DskipTests jetty:run-war \
	-DADDRESS_PRIMARY_BACKOFFICE="http://127.0.0.1:$PORTA_SUBSTITUTO/backoffice" \
	-Dsubstituto.oracle.dir="$EXECUCAO/winthor" -Dpcserver.banco.configuracao="$EXECUCAO/banco"
