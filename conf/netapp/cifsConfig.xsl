<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- cifs-list-config: a: lines of the vFiler record -->
<xsl:param name="system"/>
<xsl:template match="/">a:cifsServer=<xsl:value-of select="results/NetBIOS-servername"/>
a:cifsDomain=<xsl:value-of select="results/NetBIOS-domainname"/>
a:dnsDomain=<xsl:value-of select="results/DNS-domainname"/><xsl:text>&#10;</xsl:text></xsl:template>
</xsl:stylesheet>
