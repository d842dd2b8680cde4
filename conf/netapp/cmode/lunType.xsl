<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- igroup-get-iter: initiatorGroup=<group>#<os type> -->
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/initiator-group-info"><xsl:text>initiatorGroup=</xsl:text><xsl:value-of select="initiator-group-name"/>#<xsl:value-of select="initiator-group-os-type"/></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
